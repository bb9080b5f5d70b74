/*
 * Initializes Audience Network and BiddingKit against the application held in AppContext. It skips
 * all work when Audience Network already reports itself initialized, and it logs any exception
 * instead of throwing it.
 */
package com.ew.sdk.nads.ad.fbidding;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.biddingkit.bridge.BiddingKit;

import e.w.AppContext;
import e.w.Logger;

public class FbiddingSDK {

    public static void initAd() {
        try {
            if(AudienceNetworkAds.isInitialized(AppContext.application)){
                Logger.log("FbiddingSDK", "initAd", null, "FbiddingSDK isInitialized Has been loaded!");
                return;
            }

            // Plain initialization runs first. The buildInitSettings chain below then initializes
            // again with a listener, so the result can be checked.
            AudienceNetworkAds.initialize(AppContext.application);
            BiddingKit.init(AppContext.application.getApplicationContext());
            AudienceNetworkAds.buildInitSettings(AppContext.application)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult initResult) {

                            // On a failed result, both SDKs are initialized once more without a
                            // listener, which gives one extra attempt per failure report.
                            if (!initResult.isSuccess()) {
                                AudienceNetworkAds.initialize(AppContext.application);
                                BiddingKit.init(AppContext.application.getApplicationContext());
                            }

                            if(Logger.isDebug()) {
                                Logger.log("FacebookSDK onInitialized initResult: " + initResult.getMessage());
                            }
                        }
                    })
                    .initialize();
            // The debug flag is set only on the first-time path, because the early return above
            // skips this line.
            if(Logger.isDebug()){
                BiddingKit.setDebugBuild(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(e);
        }
    }
}
