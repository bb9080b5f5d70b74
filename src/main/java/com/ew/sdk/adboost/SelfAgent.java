/*
 * A static entry point for the ad SDK. onCreate performs one-time setup per process (cached
 * settings, install referrer, task data, package receiver), and onResume checks task rewards and
 * reports push taps. The has* methods gate availability through adCtrl, which checks the network
 * and the FamilyPolicy filter, before asking the data layer. The show* methods repeat those
 * checks, hand off to the ad singletons, post view work to the UI thread and log exceptions.
 * Setters write shared settings into SelfConstant fields.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.ew.sdk.adboost.listener.ExitListener;
import com.ew.sdk.adboost.listener.IconClickListener;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.NativeAdData;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.receiver.PackageReceiver;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.adboost.utils.TaskUtils;

import e.w.AnalyticsAgent;
import e.w.AppContext;
import e.w.ClassUtils;
import e.w.DisplayUtils;
import e.w.FamilyPolicy;
import e.w.Logger;
import e.w.RewardListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfAgent {
    /**
     * Set to true before the cache check, so if the cache is null on the first onCreate the rest
     * of the setup is not retried.
     */
    public static boolean isInit = false;
    /**
     * Holds the push_time extra last reported. onResume uses it to report a tapped notification
     * once, even though resumes repeat with the same intent.
     */
    public static long push_time = 0;

    public static RewardListener activeListener;
    public static PackageReceiver packageReceiver;

    public static void initData(Context context) {
        AdConfig.initFromJson();
    }

    public static void setPushEnable(boolean enable) {
        SelfConstant.pushEnable = enable;
        // Stored as 1 for enabled and 2 for disabled; onCreate applies the stored value only when
        // it is positive.
        AppContext.cache.putInt("app_push_enable", enable ? 1 : 2);
    }

    public static void setCoinUnit(String unit) {
        SelfConstant.currencyUnit = unit;
    }

    public static void setCoinCurrency(float value) {
        SelfConstant.exchange = value;
    }

    public static void setOfferNotShowCoins() {
        SelfConstant.showCoins = false;
    }

    public static void setTaskActivedListener(RewardListener rewardListener) {
        activeListener = rewardListener;
    }

    public static boolean hasOffer() {
        return hasOffer(0);
    }

    public static boolean hasOffer(int offset) {
        // adCtrl returning true means blocked, so while offline or filtered this is false whatever
        // offers exist.
        return !adCtrl("offer", null) && OfferAd.getInstance().hasOffer(offset);
    }

    public static boolean hasFollowTask() {
        return !adCtrl("offer", null) && DataAdapter.hasFollowTask();
    }

    public static boolean hasTask(String taskName) {
        return !adCtrl("offer", null) && DataAdapter.hasTask(taskName);
    }

    public static boolean hasMore() {
        // Unlike the offer and push checks, hasMore and hasIcon do not go through adCtrl.
        return MoreAd.getInstance().hasMore();
    }

    public static boolean hasIcon() {
        return IconManager.getInstance().hasIcon();
    }

    public static boolean hasPush() {
        return !adCtrl("push", null) && DataAdapter.hasAdDataByType("push");
    }

    public static NativeAdData getNativeAdData() {
        return getNativeAdData(null);
    }

    public static NativeAdData getNativeAdData(String pageName) {
        // Returns null when blocked. Otherwise a new wrapper is built from whatever
        // getNextSelfAdData returns.
        if (adCtrl("native", pageName)) {
            return null;
        }
        SelfAdData selfAdData = DataAdapter.getNextSelfAdData("native");
        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.setSelfAdData(selfAdData, "native");
        return nativeAdData;
    }

    public static List<NativeAdData> getSelfNativeAdData(String pageName, int size) {
        // Returns null when blocked but an empty list when the data layer returns null, so callers
        // must handle both.
        if (adCtrl("selfnative", pageName)) {
            return null;
        }
        List<SelfAdData> adDatas = DataAdapter.getNextSelfNativeData(pageName, size);

        List<NativeAdData> nativeAdDatas = new ArrayList<>();
        if (adDatas != null) {
            for (SelfAdData adData : adDatas) {
                NativeAdData nativeAdData = new NativeAdData();
                nativeAdData.setSelfAdData(adData, "selfnative");
                nativeAdDatas.add(nativeAdData);
            }
        }
        return nativeAdDatas;
    }

    public static void onCreate(Activity activity) {
        if (!isInit) {
            isInit = true;
            // This early return also skips IconManager.onCreate. Because isInit is already true,
            // later calls skip the setup block.
            if (AppContext.cache == null) {
                if (Logger.isDebug()) Logger.d("AppStart.cache is null -> return!");
                return;
            }
            try {
                installReferrer(activity);
            } catch (Exception e) {
                Logger.e(e);
            }
            AppContext.cache.putLong("last_app_start_time", System.currentTimeMillis());
            int cacheValue = AppContext.cache.getInt("app_push_enable");
            // A value of 0 or less leaves the default SelfConstant.pushEnable in place.
            if (cacheValue > 0) {
                SelfConstant.pushEnable = cacheValue == 1;
            }

            // 定制推送入口
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Records whether the launching intent came from a tapped push notification.
                SelfConstant.hasPushInterstitial = intent.getBooleanExtra("push_intent_click", false);
                Logger.d("from notify = " + SelfConstant.hasPushInterstitial);
            }

            TaskUtils.initTaskData();

            // 使用Data模块
            try {
                // The data module is detected by whether its class can be found at runtime.
                if (ClassUtils.isClassAvailable("com.fineboost.analytics.DataAgent")) {
                    SelfConstant.hasDataAgent = true;
                }
            } catch (Exception e) {
                Logger.e(e);
            }

            packageReceiver = new PackageReceiver(AppContext.context);
            packageReceiver.register();
        }
        // Outside the isInit block, so the icon manager sees every activity's onCreate.
        IconManager.getInstance().onCreate(activity);
    }

    public static void onResume(Activity activity) {
        // Checks task rewards on every resume, with no listener.
        exeActiveTaskReward();

        Intent intent = activity.getIntent();
        if (intent != null) {
            boolean isPushClick = intent.getBooleanExtra("push_intent_click", false);
            long now = intent.getLongExtra("push_time", 0);
            // For example, with push_time at 0 and an intent carrying 1700 with the click flag,
            // event 2 is sent and 1700 is kept. The next resume with the same intent is skipped. A
            // missing extra reads as 0 and is ignored.
            if (isPushClick && now != 0 && now != push_time) {
                Logger.d("pushEvent: 2222222222");
                EventUtils.eventPush(2);
                push_time = now;
            }
        }
    }

    public static void onDestroy(Activity activity) {
        IconManager.getInstance().onDestroy(activity);
    }

    public static void showOffer(int offset) {
        try {
            // Repeats the network and filter gate, so a blocked or empty offer state is a logged
            // no-op.
            if (!hasOffer(offset)) {
                Logger.d("task !hasOffer");
                return;
            }
            OfferAd.getInstance().show(offset);
        } catch (Exception e) {
            Logger.e("showOffer error", e);
        }
    }

    public static void showMore() {
        try {
            if (hasMore()) MoreAd.getInstance().show();
        } catch (Exception e) {
            Logger.e("showMore error", e);
        }
    }

    public static void showIcon(final Activity activity, final int bottomMargin, final int rightMargin, final int width, final int height, final IconClickListener iconClickListener) {
        try {
            if (hasIcon()) {
                // hasIcon is checked on the calling thread; only the view work is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IconManager.getInstance().showIcon(activity, bottomMargin, rightMargin, width, height, iconClickListener);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e("showIcon error", e);
        }
    }

    public static void hideIcon(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IconManager.getInstance().hideIcon();
                } catch (Exception e) {
                    Logger.e("hideIcon error", e);
                }
            }
        });
    }

    public static void showPush(Context context) {
        try {
            if (!hasPush()) return;
            PushAd.getInstance().showPush(context);
        } catch (Exception e) {
            Logger.e("showPush error", e);
        }
    }

    public static void showExit(final Activity activity, final ExitListener exitListener) {
        Logger.d("hasShowExit=" + ExitAd.getInstance().hasShowExit);
        // Once ExitAd marks the exit as shown, later calls return without calling the listener.
        if (ExitAd.getInstance().hasShowExit) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For a finishing activity, the caller gets onExit directly instead of an exit
                    // ad.
                    if (activity == null || activity.isFinishing()) {
                        if (exitListener != null) exitListener.onExit();
                        return;
                    }

                    // The listener is set before show so that the exit ad's events reach it.
                    ExitAd.getInstance().setAdListener(exitListener);
                    ExitAd.getInstance().show();
                } catch (Exception e) {
                    Logger.e("showExit error", e);
                }
            }
        });
    }

    public static void iconClick() {
        try {
            IconAdView.adClick();
        } catch (Exception e) {
            Logger.e("iconClick error", e);
        }
    }

    public static void exeActiveTaskReward() {
        TaskUtils.checkTask(null);
    }

    public static void exeActiveTaskReward(RewardListener listener) {
        TaskUtils.checkTask(listener);
    }

    public static void clickTask(String from, int offset) {
        DataAdapter.clickTask(from, offset);
    }

    public static boolean getCheckCtrl() {
        return getCheckCtrl("check_ctrl");
    }

    public static boolean getCheckCtrl(String key) {
        return FamilyPolicy.isCtrlOn(key);
    }

    public static boolean getCheckResult() {
        return FamilyPolicy.checkResult();
    }

    public static String getOnlineParam(String key) {
        return AdConfig.getInstance().getAppParams(key);
    }

    public static float getCoinCurrency() {
        return SelfConstant.exchange;
    }

    public static boolean adCtrl(String adType, String scene) {
        // The network check comes first: offline returns true without consulting FamilyPolicy.
        if (!DisplayUtils.isNetworkConnected(AppContext.context)) {
            Logger.d(adType + " page=" + scene + " net connection is disabled");
            return true;
        }

        if (FamilyPolicy.isFiltered(adType, scene, null)) {
            return true;
        }
        return false;
    }


    public static void installReferrer(Context context) {
        // The flag is set only after an OK response is parsed, so failed or unsupported attempts
        // run again at the next process start.
        if (AppContext.cache.getBoolean("install_referrer")) return;
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                            Map<String, String> referrerMap = new HashMap<>();
                            // Splits key=value pairs: "utm_source=a&utm_medium=b" gives
                            // {utm_source=a, utm_medium=b}. Pieces without exactly one "=", such
                            // as "flag" or "x=1=2", are dropped.
                            String[] vs = referrer.split("&");
                            for (String v : vs) {
                                String[] kv = v.split("=");
                                if (kv.length == 2) {
                                    referrerMap.put(kv[0], kv[1]);
                                }
                            }
                            // 未解析出参数时按URL编码后的分隔符再解析
                            if (referrerMap.size() == 0) {
                                // Runs only when the first pass found no pairs. For example,
                                // "utm_source%3Da%26utm_medium%3Db" yields the same two keys.
                                vs = referrer.split("%26");
                                for (String v : vs) {
                                    String[] kv = v.split("%3D");
                                    if (kv.length == 2) {
                                        referrerMap.put(kv[0], kv[1]);
                                    }
                                }
                            }

                            // Any utm key that is absent is passed as null.
                            AnalyticsAgent.setInstallReferrer(referrerMap.get("utm_source"), referrerMap.get("utm_medium"),
                                    referrerMap.get("utm_term"), referrerMap.get("utm_content"), referrerMap.get("utm_campaign"));

                            AppContext.cache.putBoolean("install_referrer", true);
                        } catch (RemoteException ignore) {
                            ignore.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        break;
                    default:
                        break;
                }
                // Reached after every response code, so the connection is closed whether or not
                // the referrer was read.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
