/*
 * Wraps an Audience Network banner in the SDK's banner adapter. loadAd builds an AdView sized from
 * the shared banner style and size settings, attaches a new listener and starts the network
 * request. The listener keeps the inherited ready and loading flags and reports load, error and
 * click events to adsListener. needLoad acts as a gate: after a successful load, further loadAd
 * calls return at once until loadAdBanner opens the gate again. getBannerView hands out the view
 * and clears ready, so isReady stays false until another load succeeds.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import core.util.AppContext;
import core.util.Logger;

/**
 * facebook Banner 广告接口
 */
public class FacebookBanner extends BannerAdAdapter {

    /**
     * Replaced by a new instance on each load that passes the needLoad check, and null until the
     * first such load.
     */
    public AdView adView;// 广告view实例

    // 为 false 时 loadAd 不再加载, 由 loadAdBanner 重新开启
    public boolean needLoad = true;

    // 加载广告
    @Override
    public void loadAd() {
        try {
            // Returns without calling any listener, so a blocked or unconfigured load leaves the
            // ready and loading flags as they were.
            if (!needLoad || null == adData) {
                return;
            }
            // A test device is registered only when a test id is configured.
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            // 设置是否开启 [儿童导向]
            if (Constant.childDirected) {
                // Mixed audience is only ever switched on here, never off.
                AdSettings.setMixedAudience(true);
            }

            // Initializing here lets loadAd work even if FacebookSDK.initAd has not run yet.
            if (!AudienceNetworkAds.isInitialized(AppContext.context)) {
                AudienceNetworkAds.initialize(AppContext.context);
            }
            adId = adData.adId;
            //创建 AdView
            if (AdConfigService.banner_style == 0) {
                // Style 0 uses a fixed 320x50 dp box converted to pixels by density, so density
                // 2.0 gives 640x100 px.
                adView = new AdView(AppContext.context, adId, AdSize.BANNER_HEIGHT_50);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (320 * com.ew.sdk.ads.common.AdSize.density), (int) (50 * com.ew.sdk.ads.common.AdSize.density));
                adView.setLayoutParams(params);
            } else {
                // The other styles fill the parent's width, and the height follows the shared ad
                // size unit.
                switch (com.ew.sdk.ads.common.AdSize.adSize) {
                    case ADSIZE_UNIT_468:
                        adView = new AdView(AppContext.context, adId, AdSize.BANNER_HEIGHT_50);
                        // The 468 unit still requests a 50-high ad but reserves 60 dp of height,
                        // which is 180 px at density 3.
                        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * com.ew.sdk.ads.common.AdSize.density)));
                        break;
                    case ADSIZE_UNIT_728:
                        adView = new AdView(AppContext.context, adId, AdSize.BANNER_HEIGHT_90);
                        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * com.ew.sdk.ads.common.AdSize.density)));
                        break;
                    default:
                        adView = new AdView(AppContext.context, adId, AdSize.BANNER_HEIGHT_50);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * com.ew.sdk.ads.common.AdSize.density)); //banner广告自适应窗口大小
                        adView.setLayoutParams(params);
                        break;
                }
            }
            adView.setGravity(Gravity.BOTTOM);
            //set adlistener
            adsListener.onAdStartLoad(adData);
            // onAdStartLoad fires before the request, and each request gets its own listener.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(createListener()).build());
        } catch (Exception e) {
            // A setup exception is reported with the exception attached, while ready and loading
            // stay unchanged.
            Logger.log("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    /**
     * 发送 广告的重新加载 需求
     */
    public void loadAdBanner() {
        // Opening the gate first is needed, because after a successful load loadAd would otherwise
        // return immediately.
        needLoad = true;
        loadAd();
    }

    /**
     * Facebook Ad Listeners
     *
     * @return 返回Banner广告的事件监听器
     */
    private AdListener createListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // needLoad is left as it is, so after an error the next loadAd call can try again.
                ready = false;
                loading = false;
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ready = true;
                // Closing the gate stops repeated loadAd calls from replacing a banner that has
                // already loaded.
                needLoad = false;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // 暂不使用
            }
        };
    }

    // 返回可用性结果
    @Override
    public boolean isReady() {
        return ready;
    }


    /**
     * 开发者优化体验专用方法 返回 adView
     *
     * @return Banner View
     */
    @Override
    public View getBannerView() {
        // The view counts as used once it is handed out, so the caller must load again before
        // isReady returns true.
        ready = false;
        return adView;
    }


    @Override
    public String getName() {
        return "facebook";
    }
}
