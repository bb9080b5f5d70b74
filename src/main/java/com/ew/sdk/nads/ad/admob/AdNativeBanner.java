/*
 * Loads an AdMob unified native ad and presents it as a banner built from the ew_banner_admob
 * layout. loadAd starts the request, and loadedListener stores whatever ad arrives in nativeAd and
 * marks the adapter ready, with no video requirement. Each getBannerView call rebuilds
 * bannerLayout through updateAdView. That method fills the icon, headline, body and call to
 * action, sizes the container through BannerParam and then clears ready. Failures and opens are
 * reported through the AdListener from createAdListener, where an open counts as a click.
 */
package com.ew.sdk.nads.ad.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.BannerParam;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import e.w.AdConstants;
import e.w.AppContext;
import e.w.DeviceUtil;
import e.w.Logger;

public class AdNativeBanner extends BannerAdAdapter {

    /**
     * Last ad delivered by loadedListener. It is null until the first load and is reused by every
     * later updateAdView call.
     */
    public UnifiedNativeAd nativeAd;
    /**
     * Container replaced by each updateAdView run that gets past the null-ad check. When no ad is
     * held, getBannerView returns whatever this held before, possibly null.
     */
    public RelativeLayout bannerLayout;

    @Override
    public View getBannerView() {
        // The view is rebuilt on every call, so each call inflates a fresh layout around the same
        // nativeAd.
        updateAdView();
        return bannerLayout;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(AdConstants.config);
            }
            adsListener.onAdInit(adData);
            AdLoader.Builder builder = new AdLoader.Builder(AppContext.context,
                    ((AdBase) adData).adId);
            builder.forUnifiedNativeAd(loadedListener);
            builder.withAdListener(createAdListener());
            AdLoader loader = builder.build();

            loader.loadAd(AdRequestHelper.getAdRequest());

            // onAdStartLoad is reported only if every step above ran without throwing; otherwise
            // the catch reports onAdError instead.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.logError("loadAd error", e);
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
            // Any delivered ad is accepted, video or not, and it replaces the previous one.
            nativeAd = ad;

            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }
    };

    public void updateAdView() {
        // With no ad held, the adapter is marked not ready and bannerLayout keeps its previous
        // value.
        if (nativeAd == null) {
            ready = false;
            return;
        }
        // The new container is created before the inflater check, so a missing inflater leaves an
        // empty bannerLayout for getBannerView to return.
        bannerLayout = new RelativeLayout(AppContext.context);
        LayoutInflater inflater = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ew_banner_admob, null);
        ImageView adIconView = adView.findViewById(R.id.ew_adIconImageView);
        TextView adTitleView = adView.findViewById(R.id.ew_adTitleTextView);
        TextView adDescView = adView.findViewById(R.id.ew_adDescTextView);
        // BannerParam.setParam receives the icon's layout params and both text views. Its
        // resulting paramIcon and params are then applied to the icon and to the container.
        BannerParam bannerParam = new BannerParam();
        bannerParam.paramIcon = adIconView.getLayoutParams();
        bannerParam.adTitleTextView = adTitleView;
        bannerParam.adDescTextView = adDescView;
        BannerParam.setParam(bannerParam);
        adIconView.setLayoutParams(bannerParam.paramIcon);
        bannerLayout.setLayoutParams(bannerParam.params);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        ImageView iconView = adView.findViewById(R.id.ew_adIconImageView);
        TextView titleView = adView.findViewById(R.id.ew_adTitleTextView);
        TextView bodyView = adView.findViewById(R.id.ew_adDescTextView);
        TextView cta = adView.findViewById(R.id.ew_installBtn);
        // On large screens the call-to-action text is given a width of six ems.
        if (DeviceUtil.isLargeScreen(AppContext.context)) {
            cta.setEms(6);
        }

        try {
            String callToAction = nativeAd.getCallToAction();
            String headline = nativeAd.getHeadline();
            String body = nativeAd.getBody();
            NativeAd.Image icon = nativeAd.getIcon();

            Logger.log("adnative_banner_iconImage is null: " + (icon == null));
            if (icon != null) {
                Logger.log("adnative_banner_iconImage uri: " + icon.getUri());
                iconView.setImageDrawable(icon.getDrawable());
            }

            titleView.setText(headline);
            bodyView.setText(body);
            cta.setText(callToAction);

            adView.setHeadlineView(titleView);
            adView.setIconView(iconView);
            adView.setBodyView(bodyView);
            adView.setCallToActionView(cta);
            adView.setNativeAd(nativeAd);

            bannerLayout.removeAllViews();
            bannerLayout.addView(adView);

            // Building the view consumes the ad, so ready stays false until the next load. If
            // anything above throws, this step is skipped and ready keeps its earlier value.
            loading = false;
            ready = false;

        } catch (Exception e) {
            // Errors here are only logged and are not reported to adsListener.
            Logger.logError("updateAdView error", e);
        }
    }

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
                Logger.log("ADUNativeBanner onAdOpened");
                ready = false;
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public String getName() {
        return "adnative";
    }
}
