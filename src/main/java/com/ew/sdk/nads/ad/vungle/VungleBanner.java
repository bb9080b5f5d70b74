/*
 * Loads a Vungle banner and exposes it as a view for the host ad framework's banner slot. loadAd
 * checks the ad entry and SDK state, derives the placement from adData.adId, picks a size and asks
 * Banners to load. loadCallback then checks that the ad can play and builds bannerView with
 * playCallback attached. The placementId and adConfig fields are state shared between loadAd and
 * loadCallback, so the callback uses the size chosen at load time. Outcomes go to adsListener, the
 * loading and ready flags track state, and bannerView is destroyed and cleared when the ad ends or
 * fails.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import e.w.Logger;

public class VungleBanner extends BannerAdAdapter {
    /**
     * Set by loadAd and read again in onAdLoad, where the callback's own parameter of the same
     * name hides it.
     */
    public String placementId = "";
    public AdConfig adConfig;
    /**
     * Null until a load succeeds and reset to null after the ad ends or fails, so getBannerView
     * can return null.
     */
    public com.vungle.warren.VungleBanner bannerView;

    public VungleBanner() {}

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public void loadAd() {
        if (adData == null) {
            loading = false;
            return;
        }

        try {
            // When the SDK is not initialized, the load fails at once with an error and only
            // starts initialization, so loadAd must be called again once init completes.
            if (!Vungle.isInitialized()) {
                if (Logger.isDebug()) Logger.logEvent("VungleBanner", "load ad", "vungle", "banner", null, "not init...");
                loading = false;
                adsListener.onAdError(adData, "VungleBanner_isInitialized is false...", null);
                VungleSDK.initAd();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();

            loading = false;
            Logger.error("VungleBanner_Initialized error : " + e);
        }

        // An adId like "x_123" yields "123". Ids with no underscore after the first character give
        // null, which falls into the error branch below.
        placementId = VungleSDK.extractPlacementId(adData.adId);
        if(Logger.isDebug()) Logger.debug("VungleBanner_loadAd_placementId: " + placementId);

        try {
            if (!TextUtils.isEmpty(placementId)) {
                loading = true;

                adsListener.onAdStartLoad(adData);
                adConfig = new AdConfig();
                // Style 0 selects the standard banner size and any other value selects the
                // leaderboard size. The config is kept in a field so the load callback checks and
                // builds with this same size.
                if(AdConfigService.banner_style == 0){
                    adConfig.setAdSize(AdConfig.AdSize.BANNER);
                }else{
                    adConfig.setAdSize(AdConfig.AdSize.BANNER_LEADERBOARD);
                }

                Banners.loadBanner(placementId, adConfig.getAdSize(), loadCallback);
            }
            else{
                loading = false;
                adsListener.onAdError(adData,"VungleBanner_AdStartLoad error, placementId is null", null);
            }
        }catch (Exception e){
            e.printStackTrace();

            loading = false;
            Logger.error("VungleBanner_loadAd error : " + e);
        }
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public LoadAdCallback loadCallback =  new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            Logger.debug("VungleBanner onAdLoad_placementId: " + placementId);

            // A load can complete while the banner still cannot play at this size. That case is
            // reported as no fill rather than success.
            boolean canPlay = Banners.canPlayAd(placementId, adConfig.getAdSize());
            Logger.debug("VungleBanner onAdLoad_Banners.canPlayAd is : " + canPlay);


            if(canPlay){
                loading = false;
                ready = true;

                // Destroys any banner from an earlier load so only one view is held at a time.
                if (bannerView != null) {
                    bannerView.destroyAd();
                    bannerView = null;
                }

                // Uses the outer field explicitly because the parameter named placementId hides it
                // here.
                bannerView = Banners.getBanner(VungleBanner.this.placementId, adConfig.getAdSize(), playCallback);
                adsListener.onAdLoadSucceeded(adData);
            }else{
                loading = false;
                ready = false;

                adsListener.onAdNoFound(adData);
            }
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            // Only exception code 9 triggers re-initialization; any other code just fails the
            // load.
            if (exception != null) {
                if ((exception.getExceptionCode() == 9)) {//SDK 未初始化
                    VungleSDK.initAd();
                }
            }

            loading = false;
            ready = false;

            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
            Logger.debug("VungleBanner LoadAdCallback_onError_placementId: " + placementId + " exception: " + exception.getLocalizedMessage());

            // Discards any previously built banner so getBannerView stops returning a stale view.
            if (bannerView != null) {
                bannerView.destroyAd();
                bannerView = null;
            }
        }
    };

    //播放广告的callback
    public PlayAdCallback playCallback =  new PlayAdCallback() {

        @Override
        public void onAdStart(String placementId) {
            Logger.debug("VungleBanner onAdStart_placementId: " + placementId);
        }

        @Override
        public void onAdEnd(String placementId) {
            // Ending clears both flags and drops the view, so a new loadAd is needed before
            // another banner can be shown.
            loading = false;
            ready = false;

            if (bannerView != null) {
                bannerView.destroyAd();
                bannerView = null;
            }

            Logger.debug("VungleBanner_onAdEnd");
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Logger.debug("VungleBanner_onAdEnd: " + wasSuccessfulView);
        }

        @Override
        public void onAdClick(String placementId) {
            // Besides errors, clicks are the only play event passed to the listener; start, reward
            // and leaving the app are only logged.
            adsListener.onAdClicked(adData);
            Logger.debug("VungleBanner_onAdClick");
        }

        @Override
        public void onAdRewarded(String placementId) {
            Logger.debug("VungleBanner_onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            Logger.debug("VungleBanner_onAdLeftApplication");
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            loading = false;
            ready = false;

            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
            Logger.debug("VungleBanner LoadAdCallback_onError_placementId: " + placementId + " exception: " + exception.getLocalizedMessage());

            if (bannerView != null) {
                bannerView.destroyAd();
                bannerView = null;
            }
        }
    };

}
