/*
 * Starts the Audience Network SDK from the shared app context, returning early if it is already
 * initialized. Otherwise it initializes directly and then starts a second initialization with a
 * listener that calls initialize again when the result reports failure. Any exception is only
 * logged.
 */
package com.ew.sdk.nads.ad.facebook;

import com.facebook.ads.AudienceNetworkAds;

import core.util.AppContext;
import core.util.Logger;

// 此处为了兼容 任意情况下都能够初始化 Facebook SDK
public class FacebookSDK {

    public static void initAd() {
        //初始化 FB 广告
        try {
            if (AudienceNetworkAds.isInitialized(AppContext.context)) {
                Logger.log("FacebookSDK", "initAd", null, "facebook Has been loaded!");
                return;
            }
            AudienceNetworkAds.initialize(AppContext.context);
            AudienceNetworkAds.buildInitSettings(AppContext.context).withInitListener(new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                    // A failed result triggers one plain initialize call, and the outcome message
                    // is logged only in debug mode.
                    if (!initResult.isSuccess()) {
                        AudienceNetworkAds.initialize(AppContext.context);
                    }
                    if (Logger.isDebug()) {
                        Logger.log("FacebookSDK onInitialized initResult: " + initResult.getMessage());
                    }
                }
            }).initialize();
        } catch (Exception x) {
            Logger.log(x);
        }
    }

}
