/*
 * Adapts the object from InterstitialAd.getInstance() to the interstitial adapter contract. The
 * first loadAd fetches that object and attaches a listener whose callbacks update ready and
 * loading and forward load success, errors, show, click and hide to adsListener. Both isReady
 * overloads start that first load when no ad object exists, then return the ready flag as it
 * stands. show records the page, clears ready, requests another load and then shows the ad for
 * that page.
 */
package com.ew.sdk.nads.ad.self;

import com.ew.sdk.adboost.AdRequest;
import com.ew.sdk.adboost.InterstitialAd;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.model.AdsData;

import e.w.Logger;

/**
 * 自建平台广告
 */
public class SelfInterstitial extends InterstitialAdAdapter {
    /**
     * Null until the first loadAd; never reset in this class.
     */
    public InterstitialAd interstitialAd;

    public static SelfInterstitial instance = null;

    public SelfInterstitial() {
        // adId is set to the platform name, matching the name reported by getName.
        adData = new AdsData(getName(), "interstitial");
        adData.adId = getName();
    }

    public static SelfInterstitial getInstance() {
        if (instance == null) {
            instance = new SelfInterstitial();
        }
        return instance;
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

    @Override
    public boolean isReady() {
        // Checking readiness before any load starts the first load as a side effect; the result is
        // whatever ready holds right after that call.
        if (interstitialAd == null) {
            loadAd();
        }
        return ready;
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            // onAdInit and listener setup run once; later loads skip them and reuse the same
            // object.
            adsListener.onAdInit(adData);
            interstitialAd = InterstitialAd.getInstance();
            interstitialAd.setAdListener(createAdListener());
        }
        if (Logger.isDebug()) Logger.d("SelfInterstitial - loadAd()");
        // The start event is sent before the load call, so it comes before any callback the load
        // fires.
        adsListener.onAdStartLoad(adData);
        interstitialAd.loadAd();
    }

    @Override
    public boolean isReady(String page) {
        if (interstitialAd == null) {
            loadAd();
        }
        return ready;
    }

    @Override
    public void show(String page) {
        try {
            // Does nothing until a first loadAd has created the ad object.
            if (interstitialAd != null) {
                adData.page = page;
                // Cleared so both isReady overloads report false until the next onAdLoaded.
                ready = false;
                // A new load is requested on the same object right before show is called for this
                // page.
                interstitialAd.loadAd();
                interstitialAd.show(page);
            }
        } catch (Exception e) {
            // Any exception from loading or showing is logged and swallowed, so show never throws
            // to its caller.
            Logger.printStackTrace(e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdFailedToLoad(int resultCode) {
                loading = false;
                // Unknown result codes are reported with the same message as
                // ERROR_CODE_INTERNAL_ERROR; ready is left as it was.
                switch (resultCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        adsListener.onAdError(adData, "internal error! ", null);
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        adsListener.onAdError(adData, "invalid ad unit id or ad size! ", null);
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        adsListener.onAdError(adData, "network is not connected! ", null);
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        adsListener.onAdError(adData, "no ads returned! ", null);
                        break;
                    default:
                        adsListener.onAdError(adData, "internal error! ", null);
                        break;
                }
            }

            @Override
            public void onAdOpened() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdClosed() {
                // Closing the interstitial is reported to adsListener as a hide.
                adsListener.onAdHide(adData);
            }
        };
    }
}
