/*
 * Banner adapter for Google Mobile Ads. Each loadAd builds a new AdView, sets its unit id and a
 * size chosen by AdConfigService.banner_style, and starts the request. The listener from
 * createListener forwards SDK callbacks to adsListener and sets ready. getBannerView hands out the
 * view and clears ready, so each loaded banner counts as ready once.
 */
package com.ew.sdk.nads.ad.admob;

import android.view.View;

import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import core.util.AdConstants;
import core.util.AppContext;
import core.util.Logger;

public class AdMobBanner extends BannerAdAdapter {
    /**
     * Replaced on every load; the previous view is neither paused nor destroyed here.
     */
    public AdView adView;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public View getBannerView() {
        // Taking the view uses up readiness, so isReady stays false until another load succeeds.
        ready = false;
        return adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            adsListener.onAdInit(adData);

            // initAd is called only while AdMobSDK does not flag an init as in progress.
            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(AdConstants.activity);
            }

            adView = new AdView(AppContext.context);
            adView.setAdListener(createListener());
        } catch (Exception e) {
            Logger.log("initAd error", e);
        }

        // Separate try: if creating the view failed, adView may be null or old, and this block
        // reports the error.
        try {
            adView.setAdUnitId(adData.adId);
            // banner_style 0 picks the fixed BANNER size; any other value picks SMART_BANNER.
            if (AdConfigService.banner_style == 0) {
                adView.setAdSize(AdSize.BANNER);
            } else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            AdRequest adRequest = AdRequestHelper.getAdRequest();
            adView.loadAd(adRequest);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.log("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void onPause() {
        // Pause and resume reach only the most recently built view.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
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
                // The four known codes map to short texts, and any other code is reported as
                // "error". ready is cleared after onAdError returns, so isReady inside that
                // callback still shows the old value.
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
                adsListener.onAdError(adData, msg, null);
                ready = false;
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app and a direct click both report onAdClick.
                adsListener.onAdClick(adData);
            }

            @Override
            public void onAdOpened() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdLoaded() {
                adsListener.onAdLoadSucceeded(adData);
                // ready is set after the success callback, so isReady is still false inside
                // onAdLoadSucceeded.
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
