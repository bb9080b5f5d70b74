/*
 * Loads and plays Vungle full-screen interstitials for the host ad framework. loadAd checks the ad
 * entry and SDK state, derives a placement from adData.adId and starts Vungle.loadAd; loadCallback
 * then updates the loading and ready flags and reports the result. isReady(String) asks the SDK's
 * own cache and can swap adData for the stored entry of that placement. show then plays that
 * placement, with playCallback reporting show, click and close. Every outcome reaches adsListener.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import e.w.Logger;

public class VungleInterstitial extends InterstitialAdAdapter {
    public VungleInterstitial() {
    }

    @Override
    @Deprecated
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isReady(String id) {
        boolean canPlay = false;
        try{
            String placementId = VungleSDK.extractPlacementId(id);
            if (!TextUtils.isEmpty(placementId)) {
                // Readiness comes from the SDK's cache, not the ready flag, so an ad cached by the
                // SDK on its own also counts.
                canPlay = Vungle.canPlayAd(placementId);
                if(canPlay) {
                    // When the placement can play, adData is switched to the stored entry for it,
                    // so show and the play callbacks report against that entry. If no entry is
                    // found, the current adData stays.
                    AdBase ad = VungleSDK.getCachedAdData("interstitial", placementId);
                    if (ad != null) adData = ad;
                }
            }else{
                if (Logger.isDebug()) Logger.debug("VungleInterstitial_show error, placementId is null");
            }
        }catch (Exception e){
            Logger.debug("VungleInterstitial_ready Exception!");
        }

        return canPlay;
    }

    @Override
    public void loadAd() {
        if (adData == null) {
            loading = false;
            return;
        }
        // Without an initialized SDK the load fails at once and initialization starts, so the
        // caller must load again later.
        if (!Vungle.isInitialized()) {
            if (Logger.isDebug()) Logger.logEvent("VungleInterstitial", "load ad", "vungle", "all", "", "not init");
            loading = false;
            adsListener.onAdError(adData, "VungleSdk not init", null);
            VungleSDK.initAd();
            return;
        }

        String placementId = VungleSDK.extractPlacementId(adData.adId);
        if(Logger.isDebug()) Logger.debug("VungleInterstitial_loadAd_placementId: " + placementId);

        if (!TextUtils.isEmpty(placementId)) {
            loading = true;

            adsListener.onAdStartLoad(adData);
            Vungle.loadAd(placementId, loadCallback);
        }else{
            loading = false;

            adsListener.onAdError(adData, "VungleInterstitial AdStartLoad error, placementId is null", null);
        }
    }

    @Override
    public void show(String scenes) {
        // A default config is used; no size or options are set for full-screen play.
        AdConfig adConfig = new AdConfig();

        // Reads adData.adId, so show relies on adData having been set by the framework or by a
        // successful isReady(String).
        String placementId = VungleSDK.extractPlacementId(adData.adId);
        if(Logger.isDebug()) Logger.debug("VungleInterstitial_show_placementId: " + placementId);

        if (!TextUtils.isEmpty(placementId)) {
            try {
                Vungle.playAd(placementId, adConfig, playCallback);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }else{
            adsListener.onAdError(adData, "VungleInterstitial_show error, placementId is null", null);
        }

    }

    @Override
    public String getName() {
        return "vungle";
    }

    public final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            loading = false;
            ready = true;

            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            if (exception != null) {
                if ((exception.getExceptionCode() == 9)) {//SDK 未初始化
                    VungleSDK.initAd();
                }
            }

            loading = false;
            ready = false;

            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
        }
    };

    //播放广告的callback
    public final PlayAdCallback playCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String placementId) {
            // The ready flag is cleared once playback starts, and only loadCallback sets it again.
            ready = false;

            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdEnd(String placementId) {
            // Closing reports onAdClosed, and the ad must be loaded again before another show.
            ready = false;

            adsListener.onAdClosed(adData);
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Logger.debug("VungleInterstitial onAdEnd completed: " + wasSuccessfulView + " isCTAClicked: " + wasCallToActionClicked);
        }

        @Override
        public void onAdClick(String placementId) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdRewarded(String placementId) {
            Logger.debug("VungleInterstitial _onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            Logger.debug("VungleInterstitial _onAdLeftApplication");
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            if (exception != null) {
                if ((exception.getExceptionCode() == 9)) {//SDK 未初始化
                    VungleSDK.initAd();
                }
            }

            loading = false;
            ready = false;

            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
        }
    };
}
