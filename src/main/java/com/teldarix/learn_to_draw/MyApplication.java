/*
 * Application entry that sets up the app's ad, analytics, billing and remote-config libraries in
 * onCreate and keeps a static Context reachable through getAppContext. Billing results flow into
 * trackAdRevenue, which reports their price; ad events flow to an AdEventListener; a launch-policy
 * callback can end the process. An inner lifecycle tracker forwards resume and pause of activities
 * under one package prefix to Adjust.
 */
package com.teldarix.learn_to_draw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.teldarix.learn_to_draw.widget.Commodity;
import com.ixtafen.ad.card.IxtafenAdCard;
import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.nativead.NativeApp;
import com.ixtafen.sdkx.LaunchAction;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import app.ads.AdsHub;
import app.ads.AdsLoader;
import app.ads.AdConfig;
import app.ads.AppInitializer;
import app.ads.AppState;
import app.ads.BillingItem;
import app.ads.BillingManager;
import app.ads.ConfigBuilder;
import app.ads.DefaultAdsCallback;
import app.ads.PolicyResult;
import app.ads.PriceInfo;
import app.ads.RevenueReporter;

import learn.to.draw.glow.animal.R;

public class MyApplication extends Application {

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Converts the price from micro-units to currency units before reporting: 1990000 micros
     * becomes 1.99 in the item's currency code, sent with its product and order ids.
     */
    private void trackAdRevenue(BillingItem billingItem) {
        PriceInfo priceInfo = billingItem.getPriceInfo();
        String currency = priceInfo.getCurrencyCode();
        double revenue = priceInfo.getPriceAmountMicros() / 1000000.0;
        RevenueReporter.instance.report(this, revenue, currency, billingItem.getProductId(), billingItem.getOrderId());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both the AndroidX and the legacy support MultiDex installers run, right after the base
        // context is attached and before onCreate.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/teldarix/learn_to_draw/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        AdsHub.setCallback(new DefaultAdsCallback());

        AppState.packageName = getPackageName();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        AppInitializer.init(this, this.getClass().getPackage().getName());
        // The static context is set only while still null, so a value already stored through
        // setAppContext is kept.
        if (appContext == null) {
            setAppContext(this);
        }

        NativeApp.setConfig("ixtafenAppId", "YOUR_IXTAFEN_APP_ID");
        new ConfigBuilder(this)
                .enableEventTracking()
                .enablePropertyTracking()
                .setDebug(BuildConfig.DEBUG)
                .setConfigSource(EwConfigSDK.getConfigSource())
                .start();
        // Every product from Commodity.Companion.getAll() is registered with billing, and the
        // BillingItem callback is routed to trackAdRevenue.
        BillingManager.BillingFacade.initialize(this, Commodity.Companion.getAll(), true,
                this::trackAdRevenue);
        // Banner unit id comes from string resources with debug mode following BuildConfig.DEBUG;
        // interstitial and video ads are enabled, entitlement is checked by
        // BillingManager.isEntitled, and ad events go to a new AdEventListener holding this
        // application.
        AdsLoader.init(this,
                new AdConfig.Builder()
                        .setBannerAd(this.getString(R.string.max_banner_unit_id), BuildConfig.DEBUG)
                        .setPluginVersion(BuildConfig.SDKX_PLUGIN_VERSION)
                        .setLaunchHandler(MyApplication::handlePolicyAction)
                        .enableInterstitial()
                        .enableVideo()
                        .setEntitlementChecker(BillingManager::isEntitled)
                        .setAdListener(new AdEventListener(this))
                        .build());
        IxtafenAdCard.init(this, "YOUR_IXTAFEN_APP_ID", "GP");
    }

    /**
     * When the action is SHOW_POLICY and ad is false the whole process exits; every other case
     * returns null. The ad Boolean is unboxed, so passing null throws NullPointerException.
     */
    public static PolicyResult handlePolicyAction(AppCompatActivity activity,
                                                  LaunchAction action, Boolean ad) {
        if (LaunchAction.SHOW_POLICY == action && !ad) {
            System.exit(0);
        }
        return null;
    }

    public static void setAppContext(Context appContext) {
        MyApplication.appContext = appContext;
    }

    /**
     * Registered in onCreate; only the resume and pause callbacks act.
     */
    public class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only activities whose class name starts with this package prefix report resume, and
            // pause below, to Adjust; all others are ignored.
            if (activity.getClass().getName().startsWith("com.teldarix.learn_to_draw.activity")) {
                Adjust.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity.getClass().getName().startsWith("com.teldarix.learn_to_draw.activity")) {
                Adjust.onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Do nothing
        }
    }
}
