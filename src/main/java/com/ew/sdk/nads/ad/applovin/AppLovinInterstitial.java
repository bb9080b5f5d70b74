/*
 * Loads and shows AppLovin interstitials for a zone id as an InterstitialAdAdapter. loadAd
 * initialises the SDK if needed and asks the AppLovin ad service for the next ad in adData's zone,
 * passing a fresh load listener. That listener stores the ad in currentAd and flips the inherited
 * loading and ready flags. show builds a new interstitial dialog, wires display, click and video
 * listeners to it and renders currentAd. Closing the ad clears both ready and currentAd, so each
 * loaded ad can be shown once and loadAd must run again before the next show.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;

import e.w.Logger;
import e.w.AppContext;

public class AppLovinInterstitial extends InterstitialAdAdapter {
    public AppLovinAd currentAd;

    public AppLovinInterstitial(){
        
    }

    /**
     * Each loadAd call gets its own listener. Both branches end loading and update state before
     * notifying adsListener.
     */
    private AppLovinAdLoadListener createLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinInterstitial",
                            "createLoadListener",
                            getName(),
                            "interstitial",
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
                    Logger.debug("AppLovinInterstitial",
                            "createLoadListener",
                            getName(),
                            "interstitial",
                            adData.page,
                            "failedToReceiveAd called! errorCode = " + i);
                }
                loading = false;
                ready = false;
                // The numeric error code is forwarded as a string, with no exception attached.
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

        };
    }

    private AppLovinAdDisplayListener createDisplayListener() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinInterstitial",
                            "createDisplayListener",
                            getName(),
                            "interstitial",
                            adData.page,
                            "adDisplayed called!");
                }
                
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinInterstitial",
                            "createDisplayListener",
                            getName(),
                            "interstitial",
                            adData.page,
                            "adHidden called!");
                }
                // Clearing currentAd here is what makes a second show without a new load only log
                // an error.
                ready = false;
                currentAd = null;
                adsListener.onAdClosed(adData);
            }
        };
    }

    /**
     * The playback callbacks only log; how much was watched plays no part for interstitials.
     */
    private AppLovinAdVideoPlaybackListener createVideoPlaybackListener(){
        return new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinInterstitial",
                            "createVideoPlaybackListener",
                            getName(),
                            "interstitial",
                            adData.page,
                            "videoPlaybackBegan called!");
                }
                
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinInterstitial",
                            "createVideoPlaybackListener",
                            getName(),
                            "interstitial",
                            adData.page,
                            "videoPlaybackEnded called!");
                }
                
                
            }
        };
    }

    private AppLovinAdClickListener createClickListener(){
        return new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (Logger.isDebug()) {
                    Logger.debug("AppLovinInterstitial",
                            "createClickListener",
                            getName(),
                            "interstitial",
                            adData.page,
                            "adClicked called!");
                }
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            if (!ApplovinSDK.ApplovinSDKInitialized) {
                ApplovinSDK.initAd();
            }

            // adId is copied from adData on every load, so a zone changed in adData takes effect
            // on the next load.
            adId = adData.adId;
            AppLovinSdk.getInstance(AppContext.context.getApplicationContext()).getAdService().loadNextAdForZoneId(adId, createLoadListener());
            // If the request throws, this line is skipped and only the onAdError from the catch is
            // reported.
            adsListener.onAdStartLoad(adData);
        }catch (Exception e){
            e.printStackTrace();
            Logger.debug("AppLovinInterstitial_loadAd error", e);
            // Exceptions thrown while requesting reach adsListener as "loadAd error" with the
            // exception attached.
            adsListener.onAdError(adData, "loadAd error", e);
        }
        
    }

    @Override
    public void show(String page) {
        try {
            // The page is stored first, so every listener call during this show logs the same
            // page.
            adData.page = page;
            // A new dialog is made for each show with the application context. Its listeners are
            // attached before showAndRender, so they are in place when rendering starts.
            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AppContext.context.getApplicationContext()), AppContext.context.getApplicationContext());
            interstitialAd.setAdDisplayListener(createDisplayListener());
            interstitialAd.setAdClickListener(createClickListener());
            interstitialAd.setAdVideoPlaybackListener(createVideoPlaybackListener());
            // show does not consult isReady. It relies only on currentAd, which a successful load
            // sets and hiding the ad clears.
            if (currentAd != null){
                interstitialAd.showAndRender(currentAd);
            }else {
                Logger.debug("applovin",
                        "interstitial",
                        page,
                        "show error currentAd is null !!!");
            }

        }catch (Exception e){
            // Failures while showing are only logged, and adsListener is not told.
            Logger.debug("AppLovinInterstitial_show error", e);
        }
    }

    @Override
    public String getName() {
        return "applovin";
    }
}
