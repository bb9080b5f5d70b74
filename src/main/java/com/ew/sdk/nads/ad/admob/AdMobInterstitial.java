/*
 * Interstitial adapter for Google Mobile Ads. loadAd builds a fresh InterstitialAd, attaches the
 * listener from createListener and requests an ad. The listener reports loads, errors, opens,
 * closes and clicks to adsListener and sets ready. show records the page, displays the ad, then
 * clears ready so the same load is not offered twice.
 */
package com.ew.sdk.nads.ad.admob;

import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import core.util.AdConstants;
import core.util.AppContext;
import core.util.Logger;

public class AdMobInterstitial extends InterstitialAdAdapter {
    /**
     * A new instance is made on each load. show checks only that it exists, not the ready flag.
     */
    public InterstitialAd interstitialAd;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            adsListener.onAdInit(adData);

            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(AdConstants.activity);
            }
            interstitialAd = new InterstitialAd(AppContext.context);
            interstitialAd.setAdListener(createListener());
        } catch (Exception e) {
            Logger.log("initAd error", e);
        }

        // Runs even when creation above threw, so a failure here reaches the listener.
        try {
            // adId was already checked to be non-empty in AdAdapter.loadAd(AdBase).
            interstitialAd.setAdUnitId(adData.adId);
            AdRequest adRequest = AdRequestHelper.getAdRequest();
            interstitialAd.loadAd(adRequest);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.log("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // With no instance, nothing is shown, the page is not recorded and ready keeps its
            // value.
            if (interstitialAd != null) {
                adData.page = page;
                interstitialAd.show();
            } else {
                return;
            }
            // Cleared only when show() returns normally. If it throws, onAdError fires and ready
            // is left as it was.
            ready = false;
        } catch (Exception e) {
            adsListener.onAdError(adData, "admob show interstitial error!", e);
        }
    }

    private AdListener createListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Known codes map to short texts, and any other code is reported as "error".
                String msg = "error";
                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    msg = "internal error";
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    msg = "invalid request";
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    msg = "network error";
                } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    msg = "no fill";
                }
                adsListener.onAdError(adData, msg,null);
                ready = false;
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdLoaded() {
                adsListener.onAdLoadSucceeded(adData);
                // Set after the success callback, so isReady is false while onAdLoadSucceeded
                // runs.
                ready = true;

            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClick(adData);
            }

            @Override
            public void onAdImpression() {

            }
        };
    }

}
