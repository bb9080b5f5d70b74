/*
 * Loads an in-house NativeAdView and places it into the adapter's adLayout on demand. Every loadAd
 * builds a fresh view with a new listener, replacing the previous view; the listener sets ready
 * and loading and forwards load success, errors and clicks to adsListener. bindView records the
 * page and, when both a layout and a view exist and DataAdapter has a native ad for that page,
 * replaces the layout's children with the view, reports a show and displays it.
 */
package com.ew.sdk.nads.ad.self;

import com.ew.sdk.adboost.AdRequest;
import com.ew.sdk.adboost.NativeAdView;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.nads.model.AdsData;

import e.w.AppContext;

/**
 * 自建平台广告
 */
public class SelfNative extends NativeAdAdapter {
    /**
     * Replaced on every loadAd; null before the first one.
     */
    public NativeAdView nativeAdView;
    public static SelfNative instance = null;

    public SelfNative() {
        adData = new AdsData(getName(), "native");
        adData.adId = getName();
    }

    public static SelfNative getInstance() {
        if (instance == null) {
            instance = new SelfNative();
        }
        return instance;
    }

    @Override
    public void bindView(String page) {
        // The page is stored even when nothing gets bound, so later events for this ad carry it.
        adData.page = page;
        if (adLayout != null && nativeAdView != null) {
            // The layout is left untouched when DataAdapter has no native ad for this page.
            if (DataAdapter.hasSelfAd("native", page)) {
                // Earlier children are removed so the layout holds only this view.
                adLayout.removeAllViews();
                // The show event is sent here rather than from a listener callback; binding does
                // not clear ready.
                adsListener.onAdShow(adData);
                adLayout.addView(nativeAdView);
                nativeAdView.showAd();
            }
        }
    }

    @Override
    public boolean isReady() {
        // Only the flag counts; nativeAdView itself is not checked.
        return ready;
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

    @Override
    public void loadAd() {
        // The init event fires on every load, because each load creates a new view and listener.
        adsListener.onAdInit(adData);
        nativeAdView = new NativeAdView(AppContext.context);
        nativeAdView.setAdListener(createAdListener());
        loading = true;
        nativeAdView.loadAd();
        adsListener.onAdStartLoad(adData);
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
                // Unknown result codes get the same message as ERROR_CODE_INTERNAL_ERROR; ready is
                // not changed on failure.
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
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }
        };
    }
}
