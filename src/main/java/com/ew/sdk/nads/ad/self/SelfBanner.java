/*
 * Wraps the in-house BannerAdView as a banner adapter. loadAd builds one view on its first call,
 * sizes it from the configured banner style, and starts a load. A listener attached once maps the
 * view's callbacks onto adsListener events and the shared ready and loading flags. getBannerView
 * clears ready, tells the view to show, and returns the view only when DataAdapter reports a
 * banner ad; isReady needs the flag, a view and the view's own readiness.
 */
package com.ew.sdk.nads.ad.self;

import android.view.View;

import com.ew.sdk.adboost.AdRequest;
import com.ew.sdk.adboost.AdSize;
import com.ew.sdk.adboost.BannerAdView;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;

import e.w.AppContext;

/**
 * 自建平台广告
 */
public class SelfBanner extends BannerAdAdapter {
    /**
     * The single view reused across loads; null until the first loadAd.
     */
    public BannerAdView bannerView;
    /**
     * Set on the first getInstance call; the public constructor can still make other instances.
     */
    public static SelfBanner instance = null;

    public SelfBanner() {
        // adId is set to the platform name, so every event for this adapter carries that name as
        // its id.
        adData = new AdsData(getName(), "banner");
        adData.adId = getName();
    }

    public static SelfBanner getInstance() {
        if (instance == null) {
            instance = new SelfBanner();
        }
        return instance;
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

    @Override
    public View getBannerView() {
        // Cleared before the view is handed out so the same load is not reported ready twice; only
        // a later onAdLoaded sets it again.
        ready = false;
        if (bannerView != null) {
            bannerView.showAd();
        }
        // Returns null when DataAdapter has no banner ad, even if bannerView exists; the page
        // argument is null here.
        return DataAdapter.hasSelfAd("banner", null) ? bannerView : null;
    }

    @Override
    public boolean isReady() {
        return ready && bannerView != null && bannerView.isReady();
    }

    @Override
    public void loadAd() {
        // onAdInit and listener setup happen only on the first load; later loads reuse the same
        // view and listener.
        if (bannerView == null) {
            adsListener.onAdInit(adData);
            bannerView = new BannerAdView(AppContext.context);
            bannerView.setAdListener(createAdListener());
        }

        // Style 0 picks the fixed BANNER size and any other value picks SMART_BANNER; the size is
        // set again on every load, so a changed style takes effect on the next load.
        if (AdConfigService.banner_style == 0) {
            bannerView.setAdSize(AdSize.BANNER);
        } else {
            bannerView.setAdSize(AdSize.SMART_BANNER);
        }
        // Stays true until the listener's loaded or failed callback clears it.
        loading = true;
        bannerView.loadAd();
        adsListener.onAdStartLoad(adData);
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdFailedToLoad(int resultCode) {
                loading = false;
                // Unknown result codes get the same "internal error" message as
                // ERROR_CODE_INTERNAL_ERROR; ready is left unchanged on failure.
                switch (resultCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        adsListener.onAdError(adData, "internal error! ", null);
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        adsListener.onAdError(adData, "invalid ad unit id or ad size! ", null);
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        adsListener.onAdError(adData, "network is not connected! ", null);
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        adsListener.onAdError(adData, "no ads returned! ", null);
                        break;
                    default:
                        adsListener.onAdError(adData, "internal error! ", null);
                        break;
                }
            }

            @Override
            public void onAdOpened() {
                // The view opening is reported to adsListener as a show.
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }
        };
    }
}
