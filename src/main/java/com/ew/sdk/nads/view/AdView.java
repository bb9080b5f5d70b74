/*
 * Hosts a refreshing banner ad inside a RelativeLayout. While the view is attached and visible, a
 * Handler repeatedly runs checkBanner. When a banner is ready, checkBanner shows the adapter's
 * view, reports the show, asks AdManager to cache the next banner and reschedules after
 * refreshInterval. When none is ready, it clears the view, triggers caching and retries after 5 s.
 * Swapping in a new view is posted to the main handler as a BannerViewReattacher, which calls back
 * into getBannerView and layoutBannerView. The handler field doubles as the started flag:
 * startRefresh only acts when it is null, and stopRefresh nulls it.
 */
package com.ew.sdk.nads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;

import e.w.ViewCompatHelper;
import e.w.Logger;
import e.w.AdConstants;

import java.util.ArrayList;

/**
 * Desc: Banner Ad
 */
@SuppressWarnings("deprecation")
public class AdView extends RelativeLayout {
    public int bannerHeight;
    public BannerAdAdapter banner;
    public int bannerGravity;
    /**
     * Milliseconds to wait before the next refresh after a banner was shown.
     */
    public int refreshInterval = 60 * 1000; //60 seconds refresh
    public Handler handler;
    public View bannerView;

    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            checkBanner();
        }
    };

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        //measure the banner height, which may come out as 0
        if (AdConfigService.banner_style != 0) {
            // A non-default banner_style measures the empty layout with an unspecified spec to
            // take its natural height.
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(h, h);
            bannerHeight = this.getMeasuredHeight();
        }

        // The fallback is 50 dp in pixels; at density 2 this gives 100.
        if (bannerHeight <= 0) {
            bannerHeight = (int) (50 * AdSize.density);
        }
    }

    public static View getBannerView(AdView adView) {
        return adView.bannerView;
    }

    public static void layoutBannerView(AdView adView, View view) {
        adView.applyLayoutParams(view);
    }

    private void stopRefresh() {
        if(handler != null) {
            // Dropping the handler lets the next startRefresh create a fresh one and post at once.
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }

    private void startRefresh() {
        // The null check keeps attach and visibility events from starting a second refresh loop.
        if (handler == null) {
            handler = new Handler();
            handler.post(refreshTask);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, including INVISIBLE, pauses refreshing.
        if (visibility == View.VISIBLE) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRefresh();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefresh();
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public boolean hasReadyBanner() {
        // This also stores the adapter in the banner field, which getBanner returns.
        this.banner = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");
        return this.banner != null && this.banner.isReady();
    }

    public void checkBanner() {
        // check banner is null
        if (!hasReadyBanner()) {
            // Emptying the view keeps a stale banner from staying shown while none is ready.
            this.removeAllViews();
            chooseBanners();

            //cache refresh 5 second
            handler.postDelayed(refreshTask, 5 * 1000);
        } else {
            try {
                this.banner = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");

                if (this.banner != null && this.banner.isReady()) {
                    View bannerView = this.banner.getBannerView();
                    if (bannerView == null) {
                        if (Logger.isDebug()) {
                            Logger.log("NGAds_banner view is null");
                        }

                        // A ready adapter without a view still triggers caching of a replacement.
                        cacheNextBanner();

                        // Retried as when no banner is ready.
                        handler.postDelayed(refreshTask, 5 * 1000);
                        return;
                    }

                    // Only a different view is reattached, so an unchanged banner keeps its place
                    // across refreshes. onAdShow below is still reported on every cycle with a
                    // ready banner.
                    if (getChildCount() == 0 || getChildAt(0) != bannerView) {
                        //new ad
                        this.bannerView = bannerView;
                        // The task is posted to the main handler, so the swap happens after this
                        // method returns, and bannerView is read when the task runs.
                        AdConstants.mainHandler.post(new BannerViewReattacher(this));
                    }
                    banner.adsListener.onAdShow(banner.getAdData());
                }
                if (Logger.isDebug()) {
                    Logger.log("NGAds_checkBanner_start cache ad");
                }

                cacheNextBanner();
            } catch (Exception e) {
                Logger.error("AdView loadNextAd e", e);
            }

            // ad refresh interval 60s
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    public void cacheNextBanner() {
        AdManager.getInstance().resetFail("banner");
        AdManager.getInstance().cache("banner", "banner");
    }

    public BannerAdAdapter getBanner() {
        return this.banner;
    }

    public void setBannerGravity(int gravity) {
        this.bannerGravity = gravity;
    }

    private void applyLayoutParams(View view) {
        RelativeLayout.LayoutParams vLayoutParams = null;

        // Style 0 uses a fixed 320x50 dp box. Other styles fill the width with a height of 60, 90
        // or 50 dp, chosen by AdSize.adSize.
        if (AdConfigService.banner_style == 0) {

            // 320x50
            vLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (AdSize.density * 320),
                    (int) (AdSize.density * 50));
        } else {
            switch (AdSize.adSize) {
                case ADSIZE_UNIT_468:
                    vLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (AdSize.density * 60));
                    break;
                case ADSIZE_UNIT_728:
                    vLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (AdSize.density * 90));
                    break;
                default:
                    vLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (AdSize.density * 50));
                    break;
            }
        }

        view.setLayoutParams(vLayoutParams);
    }

    public void reSize(int width, int height) {
        // Scales and shifts this view so its current layout size fits a width x height box,
        // keeping the aspect ratio; the layout params must hold positive pixel sizes.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        int h = params.height;
        int w = params.width;

        // banner w:h
        float rateBanner = w * 1f / (h * 1f);
        // ad w:h
        float rateAd = width * 1f / (height * 1f);

        float scaleX;
        float scaleY;

        // Example: params of 320x50 (ratio 6.4) and an ad of 300x250 (ratio 1.2) scale by width to
        // 0.9375, with translationX -10 and translationY 100.
        if (rateBanner < rateAd) {
            // scale by height
            scaleX = height * 1f / h;
            scaleY = height * 1f / h;
        } else {
            // scale by width
            scaleX = width * 1f / w;
            scaleY = width * 1f / w;
        }

        float transX = -(w - width) / 2f;
        float transY = (h - height) / 2f;
        ViewCompatHelper.setTranslationX(this, transX);
        ViewCompatHelper.setTranslationY(this, -transY);

        // banner scale
        ViewCompatHelper.setScaleX(this, scaleX);
        ViewCompatHelper.setScaleY(this, scaleY);
        // banner rotation
        ViewCompatHelper.setRotation(this, 0);
    }

    private void chooseBanners() {
        ArrayList<AdBase> mIdleAdList = new ArrayList<>(4);
        ArrayList<AdBase> mReadyAdList = new ArrayList<>(4);
        ArrayList<AdBase> mOnLoadAdList = new ArrayList<>(4);
        ArrayList<AdsData> adDatas = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);

        AdCacheManager.getInstance().chooseAds("banner", adDatas,
                mReadyAdList, mIdleAdList, mOnLoadAdList);

        // Caching is requested only when banners are configured and chooseAds found none ready;
        // otherwise the three local lists are discarded.
        if(adDatas != null && adDatas.size() > 0 && mReadyAdList.isEmpty()) {
            cacheNextBanner();
        }
    }
}
