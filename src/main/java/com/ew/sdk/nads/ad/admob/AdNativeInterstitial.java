/*
 * Shows an AdMob unified native ad as a full-screen interstitial inside a dialog. loadAd requests
 * the ad with muted video, and loadedListener stores it and marks the adapter ready whether or not
 * it has video. show rebuilds the view through updateAdView, which picks a layout by orientation
 * and screen size. It then wires touch and close handling in refreshAction and opens an ADDialog.
 * Closing through the close button, a back press, a release on a tagged root layout or the SDK's
 * onAdClosed all go through closeAd. closeAd dismisses the dialog, destroys the ad and reports
 * onAdClosed.
 */
package com.ew.sdk.nads.ad.admob;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import e.w.AdConstants;
import e.w.AppContext;
import e.w.DeviceUtil;
import e.w.Logger;

public class AdNativeInterstitial extends InterstitialAdAdapter {

    /**
     * Dialog created by each show call; finish dismisses it if it is showing.
     */
    public ADDialog dialog;
    public UnifiedNativeAd nativeAd;
    public UnifiedNativeAdView adView;
    /**
     * Set to true by show. Until then, the listeners added in refreshAction swallow touches or
     * ignore clicks.
     */
    public boolean showing = false;
    public ViewGroup rootLayout;
    public View closeButton;
    public TextView closeTextView;
    public ImageView iconView;
    public MediaView mediaView;
    public View buttonLayout;
    /**
     * Time in milliseconds when show was called. Touches released within 1000 ms of it close the
     * ad without reporting a click.
     */
    public long showTime;

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            // Here onAdInit is reported before initAd is attempted.
            adsListener.onAdInit(adData);
            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(AdConstants.config);
            }
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            AdLoader.Builder builder = new AdLoader.Builder(AppContext.context,
                    ((AdBase) adData).adId);
            builder.forUnifiedNativeAd(loadedListener);
            builder.withNativeAdOptions(adOptions);
            builder.withAdListener(createAdListener());
            AdLoader loader = builder.build();

            loader.loadAd(AdRequestHelper.getAdRequest());

            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.logError("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    public void finish() {
        // The ad view is detached from its parent before the dialog is dismissed.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError("finish error", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unlike closeAd, this path does not report onAdClosed.
            finish();
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            Logger.logError("onDestroy error", e);
        }
    }

    @Override
    public void show(String page) {
        ((AdBase) adData).page = page;
        // The timestamp is taken before the view is built, so build time counts towards the
        // one-second click delay.
        showTime = System.currentTimeMillis();
        updateAdView();
        // When nativeAd is null, updateAdView clears ready and nothing is shown. rootLayout is
        // checked as well, because it stays null when no view has been built yet.
        if (!isReady() || rootLayout == null) {
            return;
        }
        // Listeners must be attached after updateAdView, because that method replaces adView,
        // closeButton, iconView, mediaView and buttonLayout.
        refreshAction();
        // AdConstants.config serves as the dialog's context, and the root layout fills the whole
        // window.
        dialog = new ADDialog(AdConstants.config, R.style.ew_dialog);
        dialog.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        showing = true;
        // Showing consumes the ad, so isReady is false until the next load.
        ready = false;
        adsListener.onAdShow(adData);
    }

    public void updateAdView() {
        if (nativeAd == null) {
            ready = false;
            return;
        }
        // A new root is created before the inflater check, so a missing inflater leaves it empty.
        rootLayout = new RelativeLayout(AppContext.context);
        LayoutInflater inflater = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        // Landscape uses ew_interstitial_l_admob. Portrait uses the _4 layout on large screens and
        // _2 otherwise, and only portrait layouts go through setImageWidth. For any other
        // orientation value, adView keeps whatever it held before.
        int orientation = AdSize.getOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ew_interstitial_l_admob, null);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DeviceUtil.isLargeScreen(AppContext.context)) {
                adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ew_interstitial_p_admob_4, null);
            } else {
                adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ew_interstitial_p_admob_2, null);
            }
            setImageWidth(adView);
        }
        // The close button is pinned to the left edge of its parent.
        RelativeLayout.LayoutParams lpc = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpc.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButton = adView.findViewById(R.id.ew_closeBtn);
        closeButton.setLayoutParams(lpc);
        closeTextView = adView.findViewById(R.id.ew_nativeAdClose);
        iconView = adView.findViewById(R.id.ew_nativeAdIcon);
        TextView titleView = adView.findViewById(R.id.ew_nativeAdTitle);
        TextView descView = adView.findViewById(R.id.ew_nativeAdDesc);
        mediaView = adView.findViewById(R.id.ew_nativeAdMedia);
        TextView cta = adView.findViewById(R.id.ew_nativeAdCallToAction);
        buttonLayout = adView.findViewById(R.id.ew_buttonLayout);


        try {
            String callToAction = nativeAd.getCallToAction();
            String headline = nativeAd.getHeadline();
            String body = nativeAd.getBody();

            titleView.setText(headline);

            NativeAd.Image icon = nativeAd.getIcon();
            Logger.log("adnative_interstitial_iconImage is null: " + (icon == null));
            if (icon != null) {
                Logger.log("adnative_interstitial_iconImage uri: " + icon.getUri());
                iconView.setImageDrawable(icon.getDrawable());
            }
            descView.setText(body);
            cta.setText(callToAction);

            // Set the mediaView.
            adView.setHeadlineView(titleView);
            adView.setIconView(iconView);
            adView.setBodyView(descView);
            // The ew_adLayout container, not the cta text, is registered as the call-to-action
            // asset.
            adView.setCallToActionView(adView.findViewById(R.id.ew_adLayout));
            adView.setMediaView(mediaView);
            adView.setNativeAd(nativeAd);

            rootLayout.removeAllViews();
            rootLayout.addView(adView);

            // Any ImageView children that the media view holds at this point are stretched to fill
            // it with FIT_XY.
            int childCount = mediaView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mediaView.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        } catch (Exception e) {
            // Errors are only logged and ready is left as it was. For example, a failure before
            // addView leaves rootLayout empty, and show still opens the dialog with it.
            Logger.logError("updateAdView error", e);
        }
    }

    public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
            nativeAd = ad;
            VideoController vc = nativeAd.getVideoController();
            // A missing video is only logged; the ad is still accepted and reported as loaded.
            if (!vc.hasVideoContent()) {
                Logger.log("adnative_Interstitial_loadAd:  AdnativeInterstitial video no ad!!! hasInterstitialVideoContent:" + vc.hasVideoContent());
            }
            vc.setVideoLifecycleCallbacks(videoCallbacks);
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);

        }
    };

    /**
     * Both callbacks only delegate to the base implementation.
     */
    public VideoController.VideoLifecycleCallbacks videoCallbacks = new VideoController.VideoLifecycleCallbacks() {
        @Override
        public void onVideoStart() {
            super.onVideoStart();
            // 视频开始播放
        }

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
            // 视频播放结束
        }
    };

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                ready = false;
                loading = false;
                // The AdMob error code is forwarded as its decimal string, for example 3 becomes
                // "3".
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdOpened() {
                // An open is counted as a click: ready is cleared and onAdClicked is reported.
                ready = false;
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdClosed() {
                // An SDK close runs closeAd only while an ad is held.
                if (nativeAd != null) {
                    closeAd();
                }
            }
        };
    }

    public void refreshAction() {
        // Touches on the root act only while showing and only when the view carries a tag. On
        // ACTION_UP the raw screen coordinate is stored in adData.msg and a click is reported if
        // more than 1000 ms have passed since show; the ad closes in either case. For example, a
        // release 600 ms after show closes the ad without a click, while one at 1500 ms reports "x
        // y" and then closes it. Every event is consumed.
        adView.findViewById(R.id.ew_rootLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!showing) {
                    return true;
                }
                if (v.getTag() != null) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    String coordinate = x + " " + y;
                    Logger.log("coordinate=" + coordinate);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - showTime > 1000L) {
                            ((AdBase) adData).msg = coordinate;
                            adsListener.onAdClicked(adData);
                        }
                        closeAd();
                    }
                }
                return true;
            }
        });
        // While showing, these three listeners return false so the view's own touch handling runs.
        // Before that they return true and swallow the touch.
        mediaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !showing;
            }
        });

        iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !showing;
            }
        });

        buttonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !showing;
            }
        });

        // The close button is made visible and the text close label is hidden. Clicks on the
        // button close the ad only while showing.
        closeButton.setVisibility(View.VISIBLE);
        closeTextView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showing) {
                    return;
                }
                closeAd();
            }
        });
    }

    /**
     * Shared by every close path: it detaches the view and dismisses the dialog, destroys the held
     * ad, and then reports onAdClosed.
     */
    private void closeAd() {
        finish();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        adsListener.onAdClosed(adData);
    }

    @Override
    public String getName() {
        return "adnative";
    }

    /**
     * Dialog whose back press runs closeAd instead of the default cancel, so a back press also
     * destroys the ad and reports the close.
     */
    public class ADDialog extends Dialog {

        public ADDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            closeAd();
        }
    }
}
