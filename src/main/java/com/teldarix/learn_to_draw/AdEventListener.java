/*
 * Receives ad SDK callbacks for the app: revenue events go to AdRevenueTracker, with banners
 * tracked once more through their SDK-specific data, and interstitial displays stamp a shared time
 * in AppState; load, failure, hide and click callbacks do nothing.
 */
package com.teldarix.learn_to_draw;

import androidx.annotation.NonNull;

import com.ixtafen.ad.base.AdType;

import app.ads.AdListener;
import app.ads.AdRevenueTracker;
import app.ads.AppState;

public class AdEventListener implements AdListener {
    public final MyApplication application;

    public AdEventListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onAdRevenue(@NonNull AdType adType, @NonNull String adUnitId,
                            double revenue, @NonNull String impressionId,
                            @NonNull String impressionLevelId,
                            Object sdkSpecificData) {
        // Banners get this extra call before the common revenue report below, which every ad type
        // reaches.
        if (adType == AdType.BANNER) {
            AdRevenueTracker.trackBanner(sdkSpecificData);
        }
        AdRevenueTracker.trackRevenue(application, revenue, impressionId, adUnitId,
                adType.getValue(), impressionLevelId, "applovin");
    }

    @Override
    public void onAdLoaded(String adUnitId, AdType adType) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, AdType adType) {
    }

    @Override
    public void onAdDisplayed(String adUnitId, AdType adType) {
        switch (adType) {
            case INTERSTITIAL:
                // Wall-clock milliseconds of the last shown interstitial; other ad types leave the
                // switch without effect.
                AppState.lastInterstitialTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void onAdHidden(String adUnitId, AdType adType) {
    }

    @Override
    public void onAdClicked(String adUnitId, AdType adType) {
    }
}
