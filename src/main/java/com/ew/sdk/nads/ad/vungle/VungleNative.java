/*
 * Loads a Vungle native ad and renders it as an MREC-sized view inside the framework's ad layout.
 * loadAd checks the ad entry and SDK state, stores the placement derived from adData.adId and
 * starts Vungle.loadAd; loadCallback then sets the flags and reports the result. bindView reuses
 * that stored placement to fetch the native ad, swaps its view into adLayout and reports the show,
 * so it depends on an earlier loadAd. playCallback removes the view and finishes the display when
 * the ad ends. Errors clear both flags and go to adsListener.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;
import com.vungle.warren.error.VungleException;

import e.w.Logger;

/**
 * Vungle Native
 */
public class VungleNative extends NativeAdAdapter {

    /**
     * The rendered view, kept so onAdEnd can remove it from adLayout.
     */
    public View adView;
    /**
     * Non-null only from a bindView that got an ad until that ad ends.
     */
    public VungleNativeAd vungleNativeAd;

    /**
     * Written by loadAd and read by bindView, which links the two calls.
     */
    public String placementId = "";

    public VungleNative() {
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
                // Readiness comes from the SDK cache, not the ready flag.
                canPlay = Vungle.canPlayAd(placementId);
                Logger.debug("VungleNative_placementId" +  placementId + "; isReady: " + canPlay);

                if(canPlay){
                    // For a placement that can play, adData is replaced by its stored entry if one
                    // exists, so later reports carry that entry.
                    AdBase ad = VungleSDK.getCachedAdData("native", placementId);
                    if (ad != null) adData = ad;
                }
            }else{
                if (Logger.isDebug()) Logger.debug("VungleNative_error, placementId is null");
            }
        }catch (Exception e){
            Logger.debug("VungleNative_ready Exception!");
        }

        return canPlay;
    }

    @Override
    public void loadAd() {
        if (adData == null) {
            loading = false;
            return;
        }
        // Without an initialized SDK the load fails at once and starts initialization; loading
        // must then be retried.
        if (!Vungle.isInitialized()) {
            if (Logger.isDebug()) Logger.logEvent("VungleNative", "load ad", "vungle", "native", null, "Vungle.isInitialized() is false!");
            loading = false;
            adsListener.onAdError(adData, "VungleNative_isInitialized is false...", null);
            VungleSDK.initAd();
            return;
        }

        placementId = VungleSDK.extractPlacementId(adData.adId);
        if (Logger.isDebug()) Logger.debug("VungleNative_loadAd_placementId: " + placementId);

        if (!TextUtils.isEmpty(placementId)) {
            loading = true;

            adsListener.onAdStartLoad(adData);
            Vungle.loadAd(placementId, loadCallback);
        } else {
            loading = false;

            adsListener.onAdError(adData, "VungleNative_AdStartLoad error, placementId is null", null);
        }

    }

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public void bindView(String scenes) {

        AdConfig adConfig = new AdConfig();
        // The native ad is always requested at MREC size.
        adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
        vungleNativeAd = Vungle.getNativeAd(placementId, adConfig, playCallback);

        // If no ad is returned, nothing is shown and no event is reported.
        if (vungleNativeAd == null) return;
        adView = vungleNativeAd.renderNativeView();
        // The show is reported only when a layout exists and rendering produced a view; otherwise
        // the fetched ad is held but not displayed.
        if (adLayout != null && adView != null) {
            // Records the scene on the ad entry before the show event, so the listener sees it.
            adData.page = scenes;
            // Clears anything already in the layout so only this ad view is shown.
            adLayout.removeAllViews();
            adLayout.addView(adView);

            adsListener.onAdShow(adData);
        }
    }

    //原生广告的callback
    public LoadAdCallback loadCallback = new LoadAdCallback() {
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

    //播放原生广告的callback
    public PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String placementId) {
            Logger.debug("VungleNative_Vungle onAdEnd placementId:" + placementId);

            ready = false;
            loading = false;
            // Cleanup runs only if a view was rendered. The view leaves the layout before the ad
            // is finished and released.
            if (vungleNativeAd != null && adView != null) {
                adLayout.removeView(adView);
                vungleNativeAd.finishDisplayingAd();
                vungleNativeAd = null;
            }
        }

        @Override
        public void onAdEnd(String placementId, boolean
                wasSuccessfulView, boolean wasCallToActionClicked) {
            Logger.debug("VungleNative_onAdEnd placementId" + placementId + " completed: " + wasSuccessfulView + " isCTAClicked: " + wasCallToActionClicked);
        }

        @Override
        public void onAdStart(String placementId) {
            Logger.debug("VungleNative_onAdStart placementId" + placementId);
        }

        @Override
        public void onAdClick(String placementId) {
            // Besides errors, clicks are the only play event passed to the listener.
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            Logger.debug("VungleNative_onAdLeftApplication");
        }

        @Override
        public void onAdRewarded(String placementId) {
            Logger.debug("VungleNative_onAdRewarded ");
        }


        @Override
        public void onError(String placementId, VungleException exception) {
            // A play error also clears both flags, so the ad must be loaded again.
            loading = false;
            ready = false;

            if (exception != null) {
                if ((exception.getExceptionCode() == 9)) {//SDK 未初始化
                    VungleSDK.initAd();
                }
            }

            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
        }

    };

}
