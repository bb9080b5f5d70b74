package com.ew.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.model.NativeAdData;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.NGAdsAgent;
import com.fineboost.analytics.utils.YiException;

import e.w.AdConstants;
import e.w.AnalyticsAgent;
import e.w.AppContext;
import e.w.ConfigStore;
import e.w.DataUpdateCallback;
import e.w.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class SDKAgent.
 */
public class SDKAgent {

  /**
   * Set to true by setInitialized once the first config-update callback passed to AdConstants.a
   * has run; it is never reset to false in this class. It gates the onStart/onEnd pair of the init
   * callback.
   */
  public static boolean initialized = false;
  /**
   * The Constant TASK_ALL.
   */
  public final static int TASK_ALL = 0;

  /**
   * The Constant TASK_INSTALL.
   */
  public final static int TASK_INSTALL = 1;

  /**
   * The Constant TASK_FOLLOW.
   */
  public final static int TASK_FOLLOW = 2;

  /**
   * The Constant TYPE_OFFER.
   */
  public static final String TYPE_OFFER = "offer";

  /**
   * The Constant TYPE_MORE.
   */
  public static final String TYPE_MORE = "more";

  /**
   * The Constant TYPE_VIDEO.
   */
  public static final String TYPE_VIDEO = "video";

  /**
   * The Constant TYPE_INTERSTITIAL.
   */
  public static final String TYPE_INTERSTITIAL = "interstitial";

  /**
   * The Constant TYPE_BANNER.
   */
  public static final String TYPE_BANNER = "banner";

  /**
   * The Constant TYPE_NATIVE.
   */
  public static final String TYPE_NATIVE = "native";

  /**
   * The Constant TYPE_PUSH.
   */
  public static final String TYPE_PUSH = "push";

  /**
   * The Constant TYPE_GIFT.
   */
  public static final String TYPE_GIFT = "gift";

  /**
   * The Constant TYPE_ICON.
   */
  public static final String TYPE_ICON = "icon";

  /**
   * The Constant TYPE_TASK.
   */
  public static final String TYPE_TASK = "task";

  /**
   * The Constant TYPE_SELFNATIVE.
   */
  public static final String TYPE_SELFNATIVE = "selfnative";

  /**
   * The Constant TYPE_PLAYICON.
   */
  public static final String TYPE_PLAYICON = "playicon";

  /**
   * The Constant TYPE_AUTODOWN.
   */
  public static final String TYPE_AUTODOWN = "autodown";

  /**
   * The Constant TYPE_DEFAULT.
   */
  public static final String TYPE_DEFAULT = "default";

  /**
   * The Constant SHOW_NONE.
   */
  public static final int SHOW_NONE = 0;

  /**
   * The Constant SHOW_BEFORE.
   */
  public static final int SHOW_BEFORE = 1;

  /**
   * The Constant SHOW_AFTER.
   */
  public static final int SHOW_AFTER = 2;

  /**
   * The Constant PAGE_MAIN.
   */
  public static final String PAGE_MAIN = "main";

  /**
   * The Constant PAGE_PAUSE.
   */
  public static final String PAGE_PAUSE = "pause";

  /**
   * The Constant PAGE_EXIT.
   */
  public static final String PAGE_EXIT = "exit";

  /**
   * The Constant PAGE_SUCCESS.
   */
  public static final String PAGE_SUCCESS = "success";

  /**
   * The Constant PAGE_FAIL.
   */
  public static final String PAGE_FAIL = "failed";

  /**
   * The Constant PAGE_LOADING.
   */
  public static final String PAGE_LOADING = "loading";

  /**
   * The Constant PAGE_GIFT.
   */
  public static final String PAGE_GIFT = "gift";

  /**
   * The Constant PAGE_HOME.
   */
  public static final String PAGE_HOME = "home";

  /**
   * The Constant PAGE_SWITCHIN.
   */
  public static final String PAGE_SWITCHIN = "switchin";

  /**
   * The Constant PAGE_APPOUT.
   */
  public static final String PAGE_APPOUT = "appout";

  /**
   * Set only by onCreate(Activity, int) with mode 2. When set, the update callback in that
   * overload also loads the self module and the ad data.
   */
  public static boolean delayInit;

  /**
   * Inits the callback.
   *
   * @param initCallback the init callback
   */
  public static void setInitCallback(InitCallback initCallback) {
    // Must be set before onCreate(Activity) or onCreate(Activity, int) to receive onStart;
    // onCreate(Activity, InitCallback) ignores this field and uses its own argument.
    SDKAgent.initCallback = initCallback;
  }

  /**
   * Checks if is initialized.
   */
  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Checks if is delay init.
   *
   * @return true, if is delay init
   */
  public static boolean isDelayInit() {
    return delayInit;
  }

  /**
   * Get the value of init Callback.
   *
   * @return init Callback
   */
  public static InitCallback getInitCallback() {
    return initCallback;
  }

  /**
   * Shared by the one-argument and mode-based onCreate overloads. When it is null, those overloads
   * skip onStart and onEnd.
   */
  public static InitCallback initCallback;


  /**
   * On create.
   *
   * @param context the context
   */
  public static void onCreate(final Activity context) {
    // Starts SDK setup for the first activity. onStart fires here and onEnd fires in the update
    // callback, and both fire only while initialized is still false. Once the first callback sets
    // the flag, later onCreate calls fire neither.
    Logger.c("onCreate");
    if (!initialized && initCallback != null) {
      initCallback.onStart();
    }
    AdConstants.a(context, new DataUpdateCallback() {
      @Override
      public void onCall() {
        if (Logger.a()) {
          Logger.a("call update data");
        }
        // Self-module data is loaded on every update callback, before the init flag is set.
        initModulePlus();
        // The init callback is read again at call time, not captured. A callback replaced between
        // onCreate and the update therefore gets onEnd without having received onStart.
        if (!getInitialized() && getInitCallback() != null) {
          getInitCallback().onEnd();
        }
        setInitialized(true);
      }
    });
    // Falls back to the application held by AppContext when no activity is passed, so analytics
    // setup does not dereference a null context.
    AnalyticsAgent.a(context != null ? context.getApplication() : AppContext.b);
    NGAdsAgent.onCreateViewAd(context);
    NGAdsAgent.onCreate(context);
    SelfAgent.onCreate(context);
    AnalyticsAgent.onCreate(context);
  }

  /**
   * On create with its own init callback.
   *
   * @param context the context
   * @param callback the init callback
   */
  public static void onCreate(final Activity context, final InitCallback callback) {
    // Same flow as onCreate(Activity), but onStart and onEnd go to the passed callback instead of
    // the shared field. SelfAgent.onCreate runs before NGAdsAgent.onCreate here, the reverse of
    // the one-argument overload.
    if (!initialized && callback != null) {
      callback.onStart();
    }
    Logger.c("onCreate");
    AdConstants.a(context, new DataUpdateCallback() {
      @Override
      public void onCall() {
        if (Logger.a()) {
          Logger.a("call update data");
        }
        initModulePlus();
        if (!getInitialized()) {
          if (callback != null) {
            callback.onEnd();
          }
        }
        setInitialized(true);
      }
    });
    AnalyticsAgent.a(context != null ? context.getApplication() : AppContext.b);
    NGAdsAgent.onCreateViewAd(context);
    SelfAgent.onCreate(context);
    NGAdsAgent.onCreate(context);
    AnalyticsAgent.onCreate(context);
  }


  /**
   * Mode 2 only records delayed init and, if init already happened, loads the data at once. It
   * skips onStart, config fetch and all module onCreate calls, so it is meant to follow an
   * ordinary onCreate. With any other mode the data load is deferred to the update callback and
   * happens only if delayInit was already true by then.
   */
  public static void onCreate(final Activity context, int modelOpen) {
    // mode 2 only marks delayed init; data is loaded once the sdk is initialized
    if (modelOpen == 2) {
      delayInit = true;
      if (initialized) {
        initModulePlus();
        NGAdsAgent.initData(AppContext.b);
      }
      return;
    }
    if (!initialized && initCallback != null) {
      initCallback.onStart();
    }
    Logger.c("onCreate");
    AdConstants.a(context, new DataUpdateCallback() {
      @Override
      public void onCall() {
        if (Logger.a()) {
          Logger.a("call update data");
        }
        // Unlike the other overloads, onEnd fires here before the module data load, and the load
        // is skipped unless delayInit is set.
        if (!getInitialized() && getInitCallback() != null) {
          getInitCallback().onEnd();
        }
        if (isDelayInit()) {
          initModulePlus();
          NGAdsAgent.initData(AppContext.b);
        }
        setInitialized(true);
      }
    });
    AnalyticsAgent.a(context != null ? context.getApplication() : AppContext.b);
    NGAdsAgent.onCreateViewAd(context);
    SelfAgent.onCreate(context);
    NGAdsAgent.onCreate(context);
    AnalyticsAgent.onCreate(context);
  }

  /**
   * Inits the self module data.
   */
  public static void initModulePlus() {
    // Always reads the application from AppContext, so AppContext must already hold it.
    SelfAgent.initData(AppContext.b);
  }

  /**
   * On load ads.
   *
   * @param context the context
   */
  public static void onLoadAds(Activity context) {
    // A non-null SHOW_AGE_POLICY manifest value skips the age dialog and loads ads directly. A
    // null value means the choice depends on cached config.
    Object object = NGAdsAgent.getAppMetaData(context, "SHOW_AGE_POLICY");
    if (object == null) {
      // If the config store is null, nothing is loaded or shown. The call only logs, and ads stay
      // unloaded until onLoadAds is called again.
      ConfigStore appStart = AppContext.c;
      if (appStart != null) {
        String cacheConfig = appStart.f("LAST_AD_CONFIG_DATA");
        // An empty or missing cached ad config, as on a first launch, always shows the age policy.
        if (cacheConfig != null && !cacheConfig.equals("")) {

          String coppaCtrl = AppContext.c.f("coppa_ctrl");
          if (coppaCtrl != null && !coppaCtrl.equals("")) {
            // parseInt throws NumberFormatException on a non-numeric coppa_ctrl. Only the value 1
            // shows the age policy; any other number loads ads directly.
            int
                coppaCtrlInt =
                Integer.parseInt(coppaCtrl);
            if (Logger.a()) {
              Logger.a("coppaCtrl value==" + coppaCtrlInt);
            }
            if (coppaCtrlInt == 1) {
              NGAdsAgent.showAgePolicy(context);
              if (Logger.a()) {
                Logger.a("sdk coppa_ctrl is show coppa..");
              }
            } else {
              if (Logger.a()) {
                Logger.a("coppa_ctrl is other..");
              }
              NGAdsAgent.initData(AppContext.b);
            }
          } else {
            if (Logger.a()) {
              Logger.a("coppa_ctrl is null..");
            }
            // A cached config without coppa_ctrl loads ads without the age policy.
            NGAdsAgent.initData(AppContext.b);
          }
        } else {
          NGAdsAgent.showAgePolicy(context);
        }
      } else {
        if (Logger.a()) {
          Logger.a("sdk onLoadAds AppStart.cache is null..");
        }
      }
    } else {
      if (Logger.a()) {
        Logger.a("Android<amofest.xml SHOW_AGE_POLICY is not! showCoppa is false..");
      }
      NGAdsAgent.initData(AppContext.b);
    }

  }

  /**
   * On resume.
   *
   * @param context the context
   */
  public static void onResume(Activity context) {
    Logger.c("onResume");
    AdConstants.onResume(context);
    SelfAgent.onResume(context);
    NGAdsAgent.onResume(context);
    AnalyticsAgent.onResume(context);
  }

  /**
   * On pause.
   *
   * @param context the context
   */
  public static void onPause(Activity context) {
    AdConstants.onPause(context);
    NGAdsAgent.onPause(context);
    AnalyticsAgent.onPause(context);
  }

  /**
   * On destroy.
   *
   * @param context the context
   */
  public static void onDestroy(Activity context) {
    AdConstants.onDestroy(context);
    SelfAgent.onDestroy(context);
    NGAdsAgent.onDestroy(context);
  }

  /**
   * Show policy.
   */
  public static void showPolicy() {
    AdConstants.h();
  }

  /**
   * Sets the GDPR listener.
   *
   * @param listener the listener
   */
  public static void setGDPRListener(GDPRListener listener) {
    AdConstants.a(listener);
  }

  /**
   * Checks for interstitial.
   *
   * @param page the page
   * @return true, if successful
   */
  public static boolean hasInterstitial(String page) {
    if (Logger.a()) {
      Logger.c("hasInterstitial");
      Logger.a("hasInterstitial page=" + page);
      Logger.a("page=" + page);
    }
    return NGAdsAgent.hasInterstitial(page);
  }

  public static void showInterstitial(String page) {
    if (Logger.a()) {
      Logger.c("showInterstitial");
      Logger.a("showInterstitial page=" + page);
    }
    // The type argument is only logged in the two-argument overload, so SHOW_NONE has no effect on
    // which ad is shown.
    showInterstitial(page, SHOW_NONE);
  }

  public static void showInterstitial(String page, int type) {
    if (Logger.a()) {
      Logger.c("showInterstitial");
      Logger.a("showInterstitial page==>" + page + ",type==>" + type);
    }
    NGAdsAgent.showInterstitial(page);
  }


  public static boolean hasBanner(String page) {
    if (Logger.a()) {
      Logger.c("hasBanner");
      Logger.a("hasBanner page=" + page);
    }
    return NGAdsAgent.hasBanner(page);

  }

  /**
   * Show banner.
   *
   * @param context the context
   */
  public static void showBanner(Activity context) {
    Logger.c("showBanner");
    NGAdsAgent.showBanner(context);
  }


  /**
   * Show banner min.
   *
   * @param context the context
   * @param gravity the gravity
   */
  public static void showBanner(Activity context, int gravity) {
    if (Logger.a()) {
      Logger.c("showBanner");
      Logger.a("showBanner gravity==>" + gravity);
    }
    NGAdsAgent.showBanner(context, gravity);
  }


  /**
   * Show icon max.
   *
   * @param context the context
   * @param width the width
   * @param height the height
   * @param gravity the gravity
   * @param alpha the alpha
   * @param m the m
   */
  public static void showIcon(Activity context, int width, int height, int gravity, int alpha,
      IconClickListener listener) {
    if (Logger.a()) {
      Logger.c("showIcon");
      Logger
          .a("showIcon width=" + width + ",height=" + height + ",x=" + gravity + ",y=" + alpha);
    }
    SelfAgent.showIcon(context, width, height, gravity, alpha, listener);
  }


  /**
   * Hide icon.
   *
   * @param context the context
   */
  public static void hideIcon(Activity context) {
    Logger.c("hideIcon");
    SelfAgent.hideIcon(context);
  }


  /**
   * Checks for icon.
   *
   * @return true, if successful
   */
  public static boolean hasIcon() {
    Logger.c("hasIcon");
    return SelfAgent.hasIcon();
  }


  /**
   * Icon click.
   */
  public static void iconClick() {
    Logger.c("iconClick");
    SelfAgent.iconClick();
  }


  /**
   * Show push.
   *
   * @param context the context
   */
  public static void showPush(Context context) {
    Logger.c("showPush");
    SelfAgent.showPush(context);
  }

  /**
   * Show exit.
   *
   * @param context the context
   * @param listener the exit listener
   */
  public static void showExit(Activity context, ExitListener listener) {
    Logger.c("showExit");
    SelfAgent.showExit(context, listener);
  }


  /**
   * Sets the ad version check.
   *
   * @param bool the new ad version check
   */
  public static void setVersionCheckEnable(boolean bool) {
    if (Logger.a()) {
      Logger.c("setVersionCheckEnable");
      Logger.a("setVersionCheckEnable versionEnable==>" + bool);
    }
    NGAdsAgent.setVersionEnable(bool);
  }

  public static void setFullScreenCtrl(boolean visible) {
    NGAdsAgent.setFullScreenCtrl(visible);
  }

  /**
   * Checks for native.
   *
   * @param page the page
   * @return true, if successful
   */
  public static boolean hasNative(String page) {
    if (Logger.a()) {
      Logger.c("hasNative");
      Logger.a("hasNative page=" + page);
    }
    return NGAdsAgent.hasNative(page);
  }

  /**
   * Checks for native of a type.
   *
   * @param type the type
   * @param page the page
   * @return true, if successful
   */
  public static boolean hasNative(int type, String page) {
    if (Logger.a()) {
      Logger.c("hasNative");
      Logger.a("type=" + type);
      Logger.a("hasNative page=" + page);
    }
    return NGAdsAgent.hasNative(type, page);
  }


  /**
   * Show native min.
   *
   * @param context the context
   * @param x the x
   * @param y the y
   * @param width the width
   * @param height the height
   * @param page the page
   */
  public static void showNative(Activity context, int width, int height, int x, int y,
      String page) {
    if (Logger.a()) {
      Logger.c("showNative");
      Logger.a("width=" + width);
      Logger.a("height=" + height);
      Logger.a("x=" + x);
      Logger.a("y=" + y);
      Logger.a("showNative page=" + page);
    }
    NGAdsAgent.showNative(context, width, height, x, y, page);
  }

  /**
   * Show native in a view group.
   *
   * @param group the group
   * @param type the type
   * @param page the page
   */
  public static void showNative(ViewGroup group, int type, String page) {
    if (Logger.a()) {
      Logger.c("showNative");
      Logger.a("showNative type=" + type + "; page=" + page);
    }
    NGAdsAgent.showNative(group, type, page);
  }


  /**
   * Hide native.
   *
   * @param context the context
   */
  public static void hideNative(Activity context) {
    Logger.c("hideNative");
    NGAdsAgent.hideNative();
  }


  /**
   * Hide interstitial.
   *
   * @param context the context
   */
  public static void hideInterstitial(Activity context) {
    Logger.c("hideInterstitial");
    NGAdsAgent.hideInterstitial();
  }


  /**
   * Hide banner.
   *
   * @param context the context
   */
  public static void hideBanner(Activity context) {
    NGAdsAgent.hideBanner(context);
  }


  /**
   * Checks for offer.
   *
   * @return true, if successful
   */
  public static boolean hasOffer() {
    Logger.c("hasOffer");
    // TASK_ALL is 0. The task values are 0 for all, 1 for install and 2 for follow.
    return hasOffer(TASK_ALL);
  }


  /**
   * Show offer.
   */
  public static void showOffer() {
    showOffer(TASK_ALL);
  }


  /**
   * Sets the offer not to show coins.
   */
  public static void setOfferNotShowCoins() {
    Logger.c("setOfferNotShowCoins");
    SelfAgent.setOfferNotShowCoins();
  }


  /**
   * Show more.
   */
  public static void showMore() {
    Logger.c("showMore");
    SelfAgent.showMore();
  }


  /**
   * Checks for more.
   *
   * @return true, if successful
   */
  public static boolean hasMore() {
    Logger.c("hasMore");
    return SelfAgent.hasMore();
  }

  /**
   * Checks for follow task.
   *
   * @return true, if successful
   */
  public static boolean hasFollowTask() {
    Logger.c("hasFollowTask");
    return SelfAgent.hasFollowTask();
  }

  /**
   * Checks for task.
   *
   * @param feature the feature
   * @return true, if successful
   */
  public static boolean hasTask(String feature) {
    if (Logger.a()) {
      Logger.c("hasTask");
      Logger.a("hasTask feature==>" + feature);
    }
    return SelfAgent.hasTask(feature);
  }


  /**
   * Sets the coin unit.
   *
   * @param currencyName the new coin unit
   */
  public static void setCoinUnit(String currencyName) {
    if (Logger.a()) {
      Logger.c("setCoinUnit");
      Logger.a("setCoinUnit currencyUnit==>" + currencyName);
    }
    SelfAgent.setCoinUnit(currencyName);
  }


  /**
   * Sets the coin exchange.
   *
   * @param exchange the new coin exchange
   */
  public static void setCoinCurrency(float exchange) {
    if (Logger.a()) {
      Logger.c("setCoinCurrency");
      Logger.a("setCoinCurrency exchange==>" + exchange);
    }
    SelfAgent.setCoinCurrency(exchange);
  }


  /**
   * Gets the coin exchange.
   *
   * @return the coin exchange
   */
  public static float getCoinCurrency() {
    Logger.c("getCoinCurrency");
    return SelfAgent.getCoinCurrency();
  }


  /**
   * Checks for video.
   *
   * @param page the page
   * @return true, if successful
   */
  public static boolean hasVideo(String page) {
    if (Logger.a()) {
      Logger.c("hasVideo");
      Logger.a("hasVideo page=" + page);
    }
    return NGAdsAgent.hasVideo(page);
  }

  /**
   * Checks for video or task.
   *
   * @param page the page
   * @return the result code
   */
  public static int hasVideoOrTask(String page) {
    if (Logger.a()) {
      Logger.c("hasVideoOrTask");
      Logger.a("hasVideoOrTask page==>" + page);
    }
    return NGAdsAgent.hasVideoOrTask(page);
  }


  /**
   * Show video.
   *
   * @param page the page
   */
  public static void showVideo(String page) {
    if (Logger.a()) {
      Logger.c("showVideo");
      Logger.a("showVideo page=" + page);
    }
    NGAdsAgent.showVideo(page);
  }

  /**
   * Reset ad.
   */
  public static void resetAd() {
    if (Logger.a()) {
      Logger.c("resetAd");
    }
    NGAdsAgent.resetAd();
  }


  /**
   * Sets the ad listener.
   *
   * @param l the new ad listener
   */
  public static void setAdListener(AdListener listener) {
    if (Logger.a()) {
      Logger.c("setAdListener");
    }
    NGAdsAgent.setAdListener(listener);
  }


  /**
   * Sets the debug.
   *
   * @param bolean the new debug
   */
  public static void setDebug(boolean bolean) {
    if (Logger.a()) {
      Logger.c("setDebug");
      Logger.a("setDebug isDebug==>" + bolean);
    }
    AdConstants.b(bolean);
  }


  /**
   * Sets the delay load video time.
   *
   * @param time the new delay load video time
   */
  public static void setDelayLoadVideoTime(int time) {
    NGAdsAgent.setDelayLoadVideoTime(time);
  }

  /**
   * Sets the game analytics enable.
   *
   * @param enable the new game analytics enable
   */
  public static void setGameAnalytics(boolean enable) {
    if (Logger.a()) {
      Logger.c("setGameAnalytics");
      Logger.a("setGameAnalytics analytics==>" + enable);
    }

    Application context = AppContext.b;
    if (context != null) {
      AnalyticsAgent.a(context.getApplicationContext(), enable);
    }
  }

  /**
   * Exit.
   *
   * @param context the context
   */
  public static void exit(Context context) {
    Logger.c("exit");
    AnalyticsAgent.onExit(context);
    // Analytics is told about the exit before the app is shut down, since the app may not return
    // from exitApp.
    BaseApplication.exitApp();
  }

  /**
   * Gets the time.
   *
   * @param back the time callback
   */
  public static void getTime(YFTimeCallBack back) {
    NGAdsAgent.getTime(back);
  }


  /**
   * Sets the unity video channel id.
   *
   * @param videoChannelId the new unity video channel id
   */
  public static void setUnityZoneId(String videoChannelId) {
    if (Logger.a()) {
      Logger.c("setUntiyZoneId");
      Logger.a("setUntiyZoneId untiyZoneID==>" + videoChannelId);
    }
    NGAdsAgent.setUnityRewardedZoneId(videoChannelId);
  }


  /**
   * Sets the unity inter channel id.
   *
   * @param interChannelId the new unity inter channel id
   */
  public static void setUntiyInterstitialZoneId(String interChannelId) {
    if (Logger.a()) {
      Logger.c("setUntiyInterstitialZoneId");
      Logger.a("setUntiyInterstitialZoneId unityInterstitialZoneId==>" + interChannelId);
    }
    NGAdsAgent.setUnityIntersZoneID(interChannelId);
  }


  /**
   * Sets the admob id.
   *
   * @param adUnitId the new admob id
   */
  public static void setAdmobTestId(String adUnitId) {
    if (Logger.a()) {
      Logger.c("setAdmobTestId");
      Logger.a("setAdmobTestId admobTestId==>" + adUnitId);
    }
    NGAdsAgent.setAdmobTestId(adUnitId);
  }


  /**
   * Sets the home interstitial.
   *
   * @param isShow the new home interstitial
   */
  public static void setHomeShowInterstitial(boolean isShow) {
    if (Logger.a()) {
      Logger.c("setHomeShowInterstitial");
      Logger.a("setHomeShowInterstitial homeShowInterstitial==>" + isShow);
    }
    NGAdsAgent.setHomeShowInterstitial(isShow);
  }


  /**
   * Sets the screen direction.
   *
   * @param isLandScap the new screen direction
   */
  public static void setScreenDirection(int isLandScap) {
    if (Logger.a()) {
      Logger.c("setScreenDirection");
      Logger.a("setScreenDirection gravity==>" + isLandScap);
    }
    NGAdsAgent.setScreenDirection(isLandScap);
  }


  /**
   * Show banner max.
   *
   * @param context the context
   * @param gravity the gravity
   * @param alpha the alpha
   */
  public static void showBanner(Activity context, int gravity, float alpha) {
    if (Logger.a()) {
      Logger.c("showBanner");
      Logger.a("showBanner gravity==>" + gravity);
    }
    NGAdsAgent.showBanner(context, gravity, alpha);
  }

  /**
   * Sets the transparent navigation bar.
   *
   * @param isShow the new transparent navigation bar flag
   */
  public static void setTransparentNavBar(boolean isShow) {
    if (Logger.a()) {
      Logger.c("setTransparentNavBar");
      Logger.a("setTransparentNavBar transparentNavBar==>" + isShow);
    }
    NGAdsAgent.setTransparentNavBar(isShow);
  }


  /**
   * Sets the fb id.
   *
   * @param adUnitId the new fb id
   */
  public static void setFacebookTestId(String adUnitId) {
    if (Logger.a()) {
      Logger.c("setFacebookTestId");
      Logger.a("setFacebookTestId fbTestId==>" + adUnitId);
    }
    NGAdsAgent.setFacebookTestId(adUnitId);
  }


  /**
   * Sets the ad max rating.
   *
   * @param admobMaxRating the new ad max rating
   */
  public static void setAdmobMaxRating(String admobMaxRating) {
    NGAdsAgent.setAdmobMaxRating(admobMaxRating);
  }


  /**
   * Gets the areaCode.
   *
   * @return the area code
   */
  public static String getAreaCode() {
    if (Logger.a()) {
      Logger.c("getAreaCode");
    }
    return AdConstants.e();
  }


  /**
   * Gets the geo.
   *
   * @return the geo
   */
  public static String getGeo() {
    if (Logger.a()) {
      Logger.c("getGeo");
    }
    return AdConstants.f();
  }


  /**
   * Update geo.
   */
  public static void updateGeo() {
    if (Logger.a()) {
      Logger.c("updateGeo");
    }
    AdConstants.i();
  }


  /**
   * Gets the online param.
   *
   * @param key the key
   * @return the online param
   */
  public static String getOnlineParam(String key) {
    if (Logger.a()) {
      Logger.c("getOnlineParam");
      Logger.a("getOnlineParam key==>" + key);
    }
    return SelfAgent.getOnlineParam(key);
  }


  /**
   * Gets the sDK version.
   *
   * @return the sDK version
   */
  public static String getSDKVersion() {
    return NGAdsAgent.getSDKVersion();
  }

  /**
   * Checks if is gdpr.
   *
   * @return the gDPR
   */
  public static int isEu() {
    return AdConstants.g();
  }


  /**
   * Sets the level.
   *
   * @param level the new level
   */
  public static void setLevel(int level) {
    if (Logger.a()) {
      Logger.c("setLevel");
      Logger.a("setLevel level==>" + level);
    }
    NGAdsAgent.setLevel(level);
  }


  /**
   * Sets the age.
   *
   * @param age the new age
   */
  public static void setAge(int age) {
    AdConstants.a(age);
  }


  /**
   * Sets the no-activity flag.
   *
   * @param children the new no-activity flag
   */
  public static void setNoActivity(boolean children) {
    if (Logger.a()) {
      Logger.c("setNoActivity");
      Logger.a("setNoActivity noActivity==>" + children);
    }
    NGAdsAgent.setNoActivity(children);
  }


  /**
   * Sets the rewards count.
   *
   * @param r the new rewards count
   */
  public static void setRewardsCount(int rewardsCount) {
  }

  /**
   * This setter has no effect; all arguments are discarded.
   */
  public static void setRewards(String rewardsIcon, String name, String rewardsCount, int gold,
      float usd) {
  }

  /**
   * Sets the rewards icon.
   *
   * @param rewardsIcon the new rewards icon
   */
  public static void setRewardsIcon(String rewardsIcon) {
  }


  /**
   * Set native background color.
   *
   * @param nativeBackgroundColor hex color
   */
  public static void setNativeBackgroundColor(int nativeBackgroundColor) {
    if (Logger.a()) {
      Logger.c("setNativeBackgroundColor");
      Logger.a("setNativeBackgroundColor nativeBackgroundColor==>" + nativeBackgroundColor);
    }
    NGAdsAgent.setNativeBackgroundColor(nativeBackgroundColor);
  }


  /**
   * Reload the Facebook banner.
   *
   * @param offer "1" to reload the banner
   */
  public static void reFacebookBanner(String offer) {
    // Only the exact string "1" triggers a reload. Null, or any other value, does nothing besides
    // an optional log line.
    if (offer == null) {
      return;
    }
    if ("1".equals(offer)) {
      // The reload is posted to the AdConstants handler rather than run on the caller's thread.
      AdConstants.a.post(new Runnable() {
        @Override
        public void run() {
          NGAdsAgent.loadFbBanner();
        }
      });
    } else {
      if (Logger.a()) {
        Logger.a("FacebookBanner reload is closed");
      }
    }
  }


  /**
   * Sets the Mobvista reward id.
   *
   * @param offer the Mobvista reward id
   */
  public static void setMobvistaRewardId(String offer) {
    if (Logger.a()) {
      Logger.c("setMobvistaRewardId");
      Logger.a("setMobvistaRewardId mobvistaRewardID==>" + offer);
    }
    NGAdsAgent.setMobvistaRewardId(offer);
  }


  /**
   * Sets whether push is enabled.
   *
   * @param pushEnable push enable
   */
  public static void setPushEnable(boolean pushEnable) {
    if (Logger.a()) {
      Logger.c("setPushEnable");
      Logger.a("setPushEnable enable==>" + pushEnable);
    }
    SelfAgent.setPushEnable(pushEnable);
  }


  /**
   * This method has no effect; the event is discarded.
   */
  public static void statisticalWindowEvent(String event) {
  }

  public static boolean getInitialized() {
    return initialized;
  }

  /**
   * Returns the value it stores so it can be used inline.
   */
  public static boolean setInitialized(boolean initialized) {
    SDKAgent.initialized = initialized;
    return initialized;
  }

  public static long getAppInstallTime() {
    return AnalyticsAgent.a();
  }

  public static long getAppUseTime() {
    return AnalyticsAgent.b();
  }

  public static void open2SaveActiveTime(boolean open) {
    AnalyticsAgent.a(open);
  }

  /**
   * Sets whether the app is child directed.
   *
   * @param childDirected child directed or not
   */
  public static void isChildDirected(boolean childDirected) {
    if (Logger.a()) {
      Logger.a("[isChildDirected] " + childDirected);
    }
    // The flag is kept both in memory and in the config store. AppContext.c must be non-null here,
    // or a NullPointerException is thrown after the in-memory flag has already changed.
    Constant.childDirected = childDirected;
    AppContext.c.b("isChildDirected", childDirected);
  }

  @Deprecated
  public static void isChildFacebook(boolean childDirected) {
    NGAdsAgent.setIsChildDirected(childDirected);
  }

  /**
   * This method has no effect; both arguments are discarded.
   */
  public static void setTaskFinished(String taskId, boolean finished) {
  }

  public static void isOpenTaskRemindDialog(boolean open) {
  }

  public static void setTaskActivedListener(TaskActiveListener listener) {
    if (Logger.a()) {
      Logger.c("setTaskActivedListener");
    }
    // Assigns the SelfAgent static field directly, so only one listener is held; a later call
    // replaces the earlier one.
    SelfAgent.activeListener = listener;
  }

  public static void setTaskListHead(String title, String enExchange, String exchangeRewards) {
  }

  public static void clickTask(String feature, int reward) {
    if (Logger.a()) {
      Logger.c("clickTask");
      Logger.a("clickTask feature==>" + feature + ",coins==>" + reward);
    }
    SelfAgent.clickTask(feature, reward);
  }

  public static void exeActiveTaskReward() {
    if (Logger.a()) {
      Logger.c("exeActiveTaskReward");
    }
    SelfAgent.exeActiveTaskReward();
  }

  public static void showOffer(int taskType) {
    SelfAgent.showOffer(taskType);
  }

  public static boolean hasOffer(int taskType) {
    if (Logger.a()) {
      Logger.c("hasOffer");
      Logger.a("hasOffer tasktype==>" + taskType);
    }
    return SelfAgent.hasOffer(taskType);
  }

  /**
   * Gets the check result.
   *
   * @return the check result
   */
  public static boolean getCheckResult() {
    if (Logger.a()) {
      Logger.c("getCheckResult");
    }
    return SelfAgent.getCheckResult();
  }

  /**
   * Gets the check ctrl.
   *
   * @return the check ctrl
   */
  public static boolean getCheckCtrl() {
    if (Logger.a()) {
      Logger.c("getCheckCtrl");
    }
    return SelfAgent.getCheckCtrl();
  }


  /**
   * Gets the check ctrl.
   *
   * @param key the key
   * @return the check ctrl
   */
  public static boolean getCheckCtrl(String key) {
    if (Logger.a()) {
      Logger.c("getCheckCtrl");
      Logger.a("getCheckCtrl key==>" + key);
    }
    return SelfAgent.getCheckCtrl(key);
  }

  public static NativeAdData getNativeAdData() {
    Logger.c("getNativeAdData");
    return SelfAgent.getNativeAdData();
  }

  public static NativeAdData getNativeAdData(String page) {
    if (Logger.a()) {
      Logger.c("getNativeAdData");
      Logger.a("getNativeAdData page==>" + page);
    }
    return SelfAgent.getNativeAdData(page);
  }

  public static List<NativeAdData> getSelfNativeAdData(String page, int num) {
    if (Logger.a()) {
      Logger.c("getSelfNativeAdData");
      Logger.a("getSelfNativeAdData entry==>" + page + ",size==>" + num);
    }
    return SelfAgent.getSelfNativeAdData(page, num);
  }


  public static void autoShowPolicy(boolean isAuto) {
    AdConstants.a(isAuto);
  }

  public static void setPolicyResult(boolean isAccept) {
    AdConstants.c(isAccept);
  }

  /**
   * YiException from the analytics call is passed through to the caller unchanged.
   */
  public static void trackEvent(String key, ConcurrentHashMap<String, String> map)
      throws YiException {
    AnalyticsAgent.a(key, map);
  }
}
