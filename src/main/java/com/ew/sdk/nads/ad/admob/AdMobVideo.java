/*
 * Rewarded video adapter built on RewardedAd. loadAd creates the ad and requests it with
 * loadCallback, and show displays it with rewardedCallback, which reports opening, closing, reward
 * and show failures. Unlike the other AdMob adapters here, it clears the base loading flag itself
 * on load success or failure, on show failure and when creation throws, so AdAdapter.loadAd can
 * accept the next request.
 */
package com.ew.sdk.nads.ad.admob;

import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import core.util.AdConstants;
import core.util.Logger;

public final class AdMobVideo extends VideoAdAdapter {

    /**
     * A new instance is made per load. isReady needs both this instance and the ready flag.
     */
    public RewardedAd rewardedAd;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        if (rewardedAd != null && ready) {
            return true;
        }

        return false;
    }

    @Override
    public void loadAd() {
        try {
            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(AdConstants.activity);
            }
            rewardedAd = new RewardedAd(AdConstants.activity, adData.adId);
            // onAdStartLoad fires before the request is made, so a later throw reports both start
            // and error.
            adsListener.onAdStartLoad(adData);
            AdRequest adRequest = AdRequestHelper.getAdRequest();
            rewardedAd.loadAd(adRequest, loadCallback);
        } catch (Exception e) {
            Logger.log("loadAd error", e);
            loading = false;
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            if (rewardedAd != null) {
                adData.page = page;
                rewardedAd.show(AdConstants.activity, rewardedCallback);
                Logger.log("AdmobVideo start [show] " + isReady());
            } else {
                if (Logger.isDebug()) {
                    Logger.log("AdmobVideo [show] video is null " + isReady());
                }
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "show error!", e);
        } finally {
            // Runs whether the ad was shown, failed or was missing, so one load is offered only
            // once.
            ready = false;
        }
    }

    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            // The success callback checks isLoaded again. When it is false the slot is marked not
            // ready, and onAdNoFound fires only when Logger.isDebug() is true.
            if (rewardedAd.isLoaded()) {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            } else {
                ready = false;
                if (Logger.isDebug()) {
                    adsListener.onAdNoFound(adData);
                }
            }
            // Cleared on both branches so a new load can start.
            loading = false;
        }

        @Override
        public void onRewardedAdFailedToLoad(int i) {
            ready = false;
            loading = false;
            // The error code is sent as decimal text, so code 3 becomes "3".
            adsListener.onAdError(adData, String.valueOf(i), null);
        }
    };

    public RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        public void onRewardedAdOpened() {
            ready = false;
            adsListener.onAdShow(adData);
            if (Logger.isDebug()) {
                Logger.log("AdmobVideo onRewardedAdOpened ---------");
            }
        }

        public void onRewardedAdClosed() {
            ready = false;
            adsListener.onAdClosed(adData);
        }

        public void onUserEarnedReward(RewardItem reward) {
            // The reward is reported separately from onAdClosed.
            adsListener.onRewarded(adData);
        }

        public void onRewardedAdFailedToShow(int errorCode) {
            ready = false;
            // A show failure also clears loading, so the slot can be loaded again.
            loading = false;
            adsListener.onAdError(adData,String.valueOf(errorCode),null);
        }
    };
}
