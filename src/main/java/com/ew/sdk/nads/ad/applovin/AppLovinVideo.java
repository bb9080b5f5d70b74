/*
 * Loads and shows AppLovin rewarded videos as a VideoAdAdapter. loadAd initialises the SDK if
 * needed, creates a rewarded interstitial for adData's zone and preloads it with a load listener
 * that stores currentAd and updates the inherited flags. show plays currentAd only when the
 * AppLovin object reports an ad ready, and gives it fresh reward, playback, display and click
 * listeners. A verified reward triggers onRewarded, and hiding the ad triggers onAdClosed and
 * clears currentAd. Readiness comes from the AppLovin object, not from the ready flag the
 * callbacks set.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.nads.ad.VideoAdAdapter;

import java.util.Map;

import e.w.Logger;
import e.w.AppContext;
import e.w.AdConstants;

public final class AppLovinVideo extends VideoAdAdapter {
    /**
     * Replaced on every loadAd, so isReady and show refer to the most recently created rewarded
     * ad.
     */
    public AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * The load listener sets it and hiding the ad clears it. show needs it to be set as well as
     * isReady to be true.
     */
    public AppLovinAd currentAd;

    public AppLovinVideo(){

    }

    /**
     * Each preload gets its own listener. Success and failure both end loading before reporting to
     * adsListener.
     */
    private AppLovinAdLoadListener createLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createLoadListener",
                            getName(),
                            "video",
                            adData.page,
                            "adReceived called!");
                }
                currentAd = appLovinAd;
                loading = false;
                ready = true;
                adsListener.onAdLoaded(adData);
            }

            @Override
            public void failedToReceiveAd(int i) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createLoadListener",
                            getName(),
                            "video",
                            adData.page,
                            "failedToReceiveAd called! errorCode = " + i);
                }
                loading = false;
                ready = false;
                adsListener.onAdError(adData, String.valueOf(i), null);
            }
        };
    }

    private AppLovinAdDisplayListener createDisplayListener() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createDisplayListener",
                            getName(),
                            "video",
                            adData.page,
                            "adDisplayed called!");
                }
                
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createDisplayListener",
                            getName(),
                            "video",
                            adData.page,
                            "adHidden called!");
                }
                // With currentAd cleared, a second show after closing only logs an error until
                // loadAd runs again, even if isReady still returns true.
                ready = false;
                currentAd = null;
                adsListener.onAdClosed(adData);
            }
        };
    }

    /**
     * The playback callbacks only log; percentViewed and fullyWatched play no part in granting the
     * reward.
     */
    private AppLovinAdVideoPlaybackListener createPlaybackListener(){
        return new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createVideoPlaybackListener",
                            getName(),
                            "video",
                            adData.page,
                            "videoPlaybackBegan called!");
                }
                
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createVideoPlaybackListener",
                            getName(),
                            "video",
                            adData.page,
                            "videoPlaybackEnded called!");
                }
                
            }
        };
    }

    private AppLovinAdRewardListener createRewardListener(){
        return new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                // The only path to onRewarded. The over-quota, rejected, failed-validation and
                // declined outcomes below only log, so the owner sees no reward for them.
                adsListener.onRewarded(adData);
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createRewardListener",
                            getName(),
                            "video",
                            adData.page,
                            "userRewardVerified called!");
                }
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createRewardListener",
                            getName(),
                            "video",
                            adData.page,
                            "userOverQuota called!");
                }
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createRewardListener",
                            getName(),
                            "video",
                            adData.page,
                            "userRewardRejected called!");
                }
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createRewardListener",
                            getName(),
                            "video",
                            adData.page,
                            "validationRequestFailed called!");
                }
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createRewardListener",
                            getName(),
                            "video",
                            adData.page,
                            "userDeclinedToViewAd called!");
                }
            }
        };
    }

    private AppLovinAdClickListener createClickListener(){
        return new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinVideo",
                            "createClickListener",
                            getName(),
                            "video",
                            adData.page,
                            "adClicked called!");
                }
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public boolean isReady() {
       // Returns false before the first loadAd, because rewardedAd is still null. The ready field
       // set by the callbacks is not read.
       return rewardedAd != null && rewardedAd.isAdReadyToDisplay();
    }

    @Override
    public void loadAd() {
        try {
            // The zone id is taken from adData before the SDK is touched.
            adId = adData.adId;
            if (!ApplovinSDK.ApplovinSDKInitialized) {
                ApplovinSDK.initAd();
            }
            // Builds a new rewarded object on each load, dropping any earlier one.
            rewardedAd = AppLovinIncentivizedInterstitial.create(adId, AppLovinSdk.getInstance(AppContext.context.getApplicationContext()));
            rewardedAd.preload(createLoadListener());
            adsListener.onAdStartLoad(adData);
        }catch (Exception e){
            e.printStackTrace();
            Logger.debug("AppLovinVideo_loadAd error", e);
            // Failures during creation or preload reach adsListener as "loadAd error" with the
            // exception attached.
            adsListener.onAdError(adData, "loadAd error", e);
        }
        
    }

    @Override
    public void show(String page) {
        // Returns silently when nothing is ready, without touching adData.page or calling
        // adsListener.
        if (!isReady()){
            return;
        }
        try{
            // The page is stored first, so every listener log from this show carries it.
            adData.page = page;
            if (currentAd != null){
                // Shown with AdConstants.context, while the ad object was created with the
                // application context. Fresh listeners are made for each show.
                rewardedAd.show(currentAd, AdConstants.context, createRewardListener(), createPlaybackListener(), createDisplayListener(), createClickListener());
            }else {
                Logger.debug("applovin",
                        "video",
                        page,
                        "show error currentAd is null !!!");
            }

        }catch (Exception e){
            // Failures while showing are only logged.
            Logger.debug("AppLovinVideo_show error", e);
        }
        
    }

    @Override
    public String getName() {
        return "applovin";
    }
}
