/*
 * Wraps an Audience Network rewarded video in the SDK's video adapter. Each loadAd call creates a
 * fresh RewardedVideoAd, and one listener, created on first use, is shared by all loads. isReady
 * decides from the SDK's state alone: it returns true when the ad is loaded and not invalidated,
 * without reading the ready flag. The ready flag is set on load and cleared on error,
 * invalidation, show and impression. On completion the listener reports the end of the view, and
 * it reports a reward only when needRewarded is set.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import core.util.AppContext;
import core.util.Logger;

public class FacebookVideo extends VideoAdAdapter {

    public RewardedVideoAd rewardedVideoAd = null;
    public RewardedVideoAdListener listener;

    @Override
    public boolean isReady() {
        // A null ad means nothing has been loaded yet or onDestroy has released it.
        if (rewardedVideoAd == null) {
            Logger.log("facebook rewardedVideoAd is null！ ready-> false!");
            return false;
        }
        if (!rewardedVideoAd.isAdLoaded()) {
            Logger.log("facebook rewardedVideoAd isAdLoaded is false ready-> false!!");
            return false;
        }
        if (rewardedVideoAd.isAdInvalidated()) {
            // The ready flag is cleared to match an invalidated ad.
            ready = false;
            Logger.log("facebook rewardedVideoAd isAdInvalidated() is false ready-> false!!!");
            return false;
        }
        // The inherited ready flag is not consulted here, so availability follows only the SDK's
        // loaded and invalidated state.
        return true;
    }

    @Override
    public void loadAd() {
        try {
            // The listener is created before anything else, once, and is then reused by every
            // later load.
            if (null == listener) {
                listener = createListener();
            }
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

            //set adlistener
            adsListener.onAdStartLoad(adData);
            //创建 RewardedVideoAd
            rewardedVideoAd = new RewardedVideoAd(AppContext.context, adData.adId);
            // The ad is built from adData.adId, so adData must be set before loadAd is called.
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(listener).build());
        } catch (Exception e) {
            // Setup exceptions are reported with the exception attached, and the new ad, if one
            // was created, stays in the field.
            Logger.log("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // Nulling the field makes isReady return false and makes show do nothing.
            rewardedVideoAd = null;
        }
        super.onDestroy();
    }

    /**
     * 显示广告
     */
    @Override
    public void show(String page) {
        try {
            ready = false;
            if (rewardedVideoAd != null) {
                // The page is stored on adData before display, so later callbacks carry it.
                adData.page = page;
                rewardedVideoAd.show(rewardedVideoAd.buildShowAdConfig().build());
                ready = false;
            }
        } catch (Exception e) {
            Logger.log("show error", e);
        }
    }

    private RewardedVideoAdListener createListener() {
        return new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // ready is set before the null check, but success is reported only while an ad
                // instance exists.
                ready = true;
                if (null != rewardedVideoAd) {
                    adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                adsListener.onAdShow(adData);
                // An impression clears ready, so the same load is not reported as available to the
                // adapter's flag again.
                ready = false;
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The end of the view is always reported, while the reward depends on the
                // inherited needRewarded flag.
                adsListener.onAdViewEnd(adData);
                if (needRewarded){
                    adsListener.onRewarded(adData);
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // Closing is forwarded without any change to ready or loading.
                adsListener.onAdClosed(adData);
            }
        };
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
