/*
 * Wraps an AppLovin banner view as a BannerAdAdapter. loadAd makes sure the AppLovin SDK is
 * initialised, builds a fresh banner view, attaches the four listener fields and requests the next
 * ad. The listeners then move the inherited loading and ready flags and forward load, error and
 * click events to adsListener with adData. isReady reports the flag those callbacks set, and
 * getBannerView returns whichever view the last loadAd created.
 */
package com.ew.sdk.nads.ad.applovin;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.ew.sdk.nads.ad.BannerAdAdapter;

import e.w.Logger;
import e.w.AppContext;

public class AppLovinBanner extends BannerAdAdapter{
    public AppLovinAdView adView;
    /**
     * Set on each successful load and never cleared here, so it can still hold an old ad after
     * adHidden or a failed display.
     */
    public AppLovinAd currentAd;

    public AppLovinBanner(){
        
    }

    /**
     * Created with the instance, so every view that loadAd builds shares these same listener
     * objects.
     */
    public AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            loading = false;
            ready = true;
            currentAd = appLovinAd;
            adsListener.onAdLoaded(adData);
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdLoadListener_adReceived!");
        }

        @Override
        public void failedToReceiveAd(int i) {
            loading = false;
            ready = false;
            // The AppLovin error code is passed on as its decimal string, so 5 becomes "5", and no
            // exception is attached.
            adsListener.onAdError(adData, String.valueOf(i), null);
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdLoadListener_failedToReceiveAd is Error " + i + "!");
        }
    };

    public AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdDisplayListener_adDisplayed!");
            
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Hiding the ad drops readiness without calling adsListener, so the owner learns of it
            // only through isReady.
            loading = false;
            ready = false;
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdDisplayListener_adHidden!");
            
        }
    };

    public AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            adsListener.onAdClicked(adData);
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdClickListener_adClicked!");
            
        }
    };

    public AppLovinAdViewEventListener adViewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdViewEventListener_adClosedFullscreen!");
        }

        @Override
        public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, appLovinAdViewDisplayErrorCode.toString(), null);
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdViewEventListener_adFailedToDisplay!");
            
        }

        @Override
        public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdViewEventListener_adLeftApplication!");
            
        }

        @Override
        public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            if (Logger.isDebug()) Logger.debug("AppLovinBanner_AppLovinAdViewEventListener_adOpenedFullscreen!");
        }
    };

    @Override
    public View getBannerView() {
        // Null until the first loadAd reaches view creation.
        return adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        // Runs the base class load logic before any AppLovin work.
        super.loadAd();
        try {
            if (!ApplovinSDK.ApplovinSDKInitialized) {
                ApplovinSDK.initAd();
            }

            // A new view replaces the previous one on every load. A caller still holding the view
            // from an earlier getBannerView keeps that old view.
            adView = new AppLovinAdView(AppLovinAdSize.BANNER, AppContext.context);
            adView.setAdLoadListener(adLoadListener);
            adView.setAdDisplayListener(adDisplayListener);
            adView.setAdClickListener(adClickListener);
            adView.setAdViewEventListener(adViewEventListener);
            // Reported before loadNextAd, so it comes before any callback that this request
            // triggers.
            adsListener.onAdStartLoad(adData);
            adView.loadNextAd();
        }catch (Exception e){
            // A failure while building or loading the view is only logged: adsListener gets no
            // error callback and ready keeps its earlier value.
            e.printStackTrace();
            Logger.error("AppLovinBannerException loadAd is error: " + e.getMessage());
        }
        
    }

    @Override
    public String getName() {
        return "applovin";
    }
}
