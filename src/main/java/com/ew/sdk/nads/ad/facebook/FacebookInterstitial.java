/*
 * Wraps an Audience Network interstitial in the SDK's interstitial adapter. Each loadAd call
 * creates a fresh InterstitialAd, while one listener, created on first use, is shared by all
 * loads. The listener updates ready and loading and forwards error, load, click, impression and
 * dismiss events to adsListener. isReady needs both the SDK's own state and the ready flag to
 * agree, show clears ready before it displays the ad, and onDestroy releases the ad.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import core.util.AppContext;
import core.util.Logger;

public class FacebookInterstitial extends InterstitialAdAdapter {

    public InterstitialAd interstitialAd;
    public InterstitialAdListener listener;

    @Override
    public boolean isReady() {
        // All three SDK checks must pass before the ready flag is consulted, so a loaded but
        // invalidated ad reports false.
        if (interstitialAd == null) {
            Logger.log("facebook interstitial is null！ ready-> false!");
            return false;
        }
        if (!interstitialAd.isAdLoaded()) {
            Logger.log("facebook interstitial isAdLoaded is false ready-> false!!");
            return false;
        }
        if (interstitialAd.isAdInvalidated()) {
            Logger.log("facebook interstitial isAdInvalidated() is false ready-> false!!!");
            return false;
        }

        return ready;
    }

    @Override
    public void loadAd() {
        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            // 设置是否开启 [儿童导向]
            if (Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }
            if (!AudienceNetworkAds.isInitialized(AppContext.context)) {
                AudienceNetworkAds.initialize(AppContext.context);
            }

            // The shared listener reads the interstitialAd field rather than holding an instance,
            // so its checks always see the latest ad.
            if (null == listener) {
                listener = createListener();
            }
            // Each load reports onAdInit and then onAdStartLoad before the request is made.
            adsListener.onAdInit(adData);
            //set adlistener
            adsListener.onAdStartLoad(adData);
            //创建 InterstitialAd
            interstitialAd = new InterstitialAd(AppContext.context, adData.adId);
            // CacheFlag.ALL asks the SDK to cache all creative assets as part of the load.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).withCacheFlags(CacheFlag.ALL).build());

        } catch (Exception e) {
            Logger.log("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Nulling the field after destroy makes isReady return false and makes show do
            // nothing.
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * 显示广告
     */
    @Override
    public void show(String page) {
        try {
            // ready is cleared even when there is no ad or show throws, so one load cannot be
            // shown twice.
            ready = false;
            if (interstitialAd != null) {
                // The page is stored on adData before display, so later callbacks carry it.
                adData.page = page;
                interstitialAd.show(interstitialAd.buildShowAdConfig().build());
            }
        } catch (Exception e) {
            // Show failures are only logged and are not reported to adsListener.
            Logger.log("show error", e);
        }
    }

    private InterstitialAdListener createListener() {
        return new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData,
                        adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // ready becomes true only if the current instance confirms it is loaded; otherwise
                // no success is reported.
                if (null != interstitialAd && interstitialAd.isAdLoaded()) {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The impression callback, not onInterstitialDisplayed, is what reports the ad as
                // shown.
                adsListener.onAdShow(adData);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adsListener.onAdClosed(adData);
            }
        };
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
