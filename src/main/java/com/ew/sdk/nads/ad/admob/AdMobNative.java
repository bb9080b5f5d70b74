/*
 * Native slot filled with an AdMob medium-rectangle AdView. loadAd builds the view and requests an
 * ad. bindView, called from NativeAdAdapter.show, places the view centred in the shared adLayout
 * container and reports the show. The listener from createListener reports load results, closes
 * and clicks and sets ready; binding clears ready, so one loaded view is shown once.
 */
package com.ew.sdk.nads.ad.admob;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import core.util.AdConstants;
import core.util.AppContext;
import core.util.Logger;

public class AdMobNative extends NativeAdAdapter {

    /**
     * Replaced on every load.
     */
    public AdView adView;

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

            adView = new AdView(AppContext.context);
            // MEDIUM_RECTANGLE is 300x250 dp, which fits inside the 320x250 dp container.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdListener(createListener());
        } catch (Exception e) {
            Logger.log("initAd error", e);
        }

        // Separate try: a failure when the view is made leaves adView null or old, and this block
        // reports it.
        try {
            adView.setAdUnitId(adData.adId);
            AdRequest adRequest = AdRequestHelper.getAdRequest();
            adView.loadAd(adRequest);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.log("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void bindView(String name) {
        // If the container or the view was never built, binding does nothing and no show is
        // reported.
        if (adLayout != null && adView != null) {
            // Earlier content is cleared so the container holds only this AdView.
            adLayout.removeAllViews();
            adLayout.addView(adView);
            // Children of the container cannot take focus.
            adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The show is reported on binding, since onAdOpened below reports nothing.
            adsListener.onAdShow(adData);
            ready = false;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(layoutParams);
        }
    }



    @Override
    public void onPause() {
        // A pause or resume failure goes to onAdError as "pause" or "resume" instead of being
        // thrown.
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "pause", e);
        }
    }

    @Override
    public void onResume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "resume", e);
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
