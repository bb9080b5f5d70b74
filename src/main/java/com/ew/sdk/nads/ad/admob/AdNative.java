/*
 * Loads one AdMob unified native ad that must carry video and draws it into the adapter's shared
 * adLayout. loadAd builds an AdLoader. Its loaded listener stores the ad in nativeAd and marks the
 * adapter ready only when the ad has video content; any other ad is reported as no fill. bindView
 * later inflates the native layout, fills the headline, body, call to action, icon and media from
 * nativeAd, and swaps the result into adLayout. getNativeView hands adLayout out and clears ready
 * at the same time. Load failures and clicks come back through the AdListener from
 * createAdListener, and onDestroy releases the held ad.
 */
package com.ew.sdk.nads.ad.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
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
import e.w.Logger;

public class AdNative extends NativeAdAdapter {

    /**
     * Last ad delivered by loadedListener, replaced on every delivery. It stays null until the
     * first load and is read by bindView and onDestroy.
     */
    public UnifiedNativeAd nativeAd;

    @Override
    public void bindView(String page) {
        // Without a loaded ad there is nothing to draw, so the adapter is marked not ready and
        // adLayout is left as it was.
        if (nativeAd == null) {
            ready = false;
            return;
        }
        LayoutInflater inflater = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is unavailable the method returns quietly, leaving both ready
        // and adLayout unchanged.
        if (inflater == null) {
            return;
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ew_native_admob, null);
        View ctaView = adView.findViewById(R.id.ew_adLayout);
        // The centring rule only takes effect when the parent is a RelativeLayout; the size comes
        // from the adapter's design dimensions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(designWidth, designHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(lp);

        // The show event is reported before any content is bound. A failure in the try block below
        // therefore reaches the listener as onAdError after onAdShow.
        adsListener.onAdShow(adData);

        ImageView iconView = adView.findViewById(R.id.ew_nativeAdIcon);
        TextView titleView = adView.findViewById(R.id.ew_nativeAdTitle);
        TextView descView = adView.findViewById(R.id.ew_nativeAdDesc);
        MediaView mediaView = adView.findViewById(R.id.ew_nativeAdMedia);
        TextView cta = adView.findViewById(R.id.ew_nativeAdCallToAction);

        try {
            String callToAction = nativeAd.getCallToAction();
            String headline = nativeAd.getHeadline();
            String body = nativeAd.getBody();

            titleView.setText(headline);
            descView.setText(body);
            cta.setText(callToAction);

            NativeAd.Image icon = nativeAd.getIcon();
            Logger.log("adnative_native_iconImage is null: " + (icon == null));
            if (icon != null) {
                Logger.log("adnative_native_iconImage uri: " + icon.getUri());
                iconView.setImageDrawable(icon.getDrawable());
            }

            // Set the mediaView.
            adView.setHeadlineView(titleView);
            adView.setIconView(iconView);
            adView.setBodyView(descView);
            // The whole ew_adLayout container is registered as the call-to-action asset, rather
            // than the cta TextView that holds the text.
            adView.setCallToActionView(ctaView);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            adView.setMediaView(mediaView);
            adView.setNativeAd(nativeAd);

            // The freshly built ad view replaces whatever adLayout held before.
            adLayout.removeAllViews();
            adLayout.addView(adView);

            // Any ImageView children that the media view holds at this point are stretched to fill
            // it with FIT_XY. Children added later are not touched by this loop.
            int childCount = mediaView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mediaView.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "bindView error!", e);
        }
    }

    @Override
    public View getNativeView() {
        // Handing out the view consumes the ad: ready is cleared, so isReady reports false until
        // the next successful load.
        ready = false;
        return adLayout;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            // initAd is skipped once AdMobSDK.initLoading is set.
            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(AdConstants.config);
            }
            adsListener.onAdInit(adData);

            // Video assets of the requested ad start muted.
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

            // onAdStartLoad is reported after loadAd is issued. If any step throws, the error is
            // logged and reported to the listener.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.logError("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
            nativeAd = ad;
            VideoController vc = nativeAd.getVideoController();
            // An ad without video is treated as no fill: the adapter stays not ready and
            // onAdNoFound is reported instead of onAdLoadSucceeded, although nativeAd still holds
            // the ad.
            if (!vc.hasVideoContent()) {
                Logger.log("adnative_native_loadAd:  native video no ad!!! hasNativeVideoContent:" + vc.hasVideoContent());
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            } else {
                // Only video ads get the lifecycle callbacks, and they are attached before the
                // success is reported.
                vc.setVideoLifecycleCallbacks(videoCallbacks);
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }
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
                // "3", with no exception.
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public String getName() {
        return "adnative";
    }
}
