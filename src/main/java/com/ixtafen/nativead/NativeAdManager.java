package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.NativeLog;
import app.ads.TaskQueue;
import app.ads.AdConfigManager;
import app.ads.AnalyticsDefaults;
import app.ads.DefaultAnalytics;
import app.ads.AnalyticsTracker;
import app.ads.AdIntents;
import app.ads.ConfigProvider;
import app.ads.ProviderDefaults;
import app.ads.NetworkRetry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 原生广告管理
 */
public class NativeAdManager {
    public static AnalyticsTracker analytics;
    public static ConfigProvider configProvider = AdConfigManager.INSTANCE;
    public static Map<String, Object> params = new HashMap<>();
    public static long refreshDelay = 1000;
    public static String appId = "";
    public static String abTest = "";
    public static Map<String, String> trackedShows = new ConcurrentHashMap<>();

    public static String versionName = "x.x.x";
    public static String areaId = "";
    public static long maxCacheBytes = 32 * 1024 * 1024;
    public TaskQueue taskQueue;

    public ExecutorService cleanupExecutor = Executors.newSingleThreadExecutor();
    public Set<String> cachedUrls = Collections.synchronizedSet(new HashSet<>());
    public File imageDir;
    public ExecutorService imageExecutor;
    public ImageCacheCleaner imageCacheCleaner;
    public boolean testMode;
    public boolean uploadStats;
    public Activity currentActivity;
    public String currentActivityName;
    public Runnable pendingRunnable;
    public String pendingActivityName;
    public BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String url = (String) msg.obj;
                    Map<String, Set<AdListener>> map = adaptersByActivity;
                    for (Set<AdListener> set : map.values()) {
                        for (AdListener adapter : set) {
                            adapter.onImageDownloaded(url);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    public static NativeAdManager instance;
    /** Tells when an ad row's image is first shown. */
    public AdImageView.Callback imageCallback = NativeAdManager::trackShow;
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean networkAvailable = AdIntents.isNetworkAvailable(context);
            if (pendingRunnable != null) {
                mainHandler.removeCallbacks(pendingRunnable);
                pendingRunnable = null;
            }
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    onNetworkChanged(networkAvailable);
                    pendingRunnable = null;
                }
            };
            // Each connectivity broadcast cancels the previous delayed runnable, so a burst of
            // changes within refreshDelay (1000 ms by default) ends in a single onNetworkChanged
            // call carrying the last state seen.
            mainHandler.postDelayed(pendingRunnable, refreshDelay);

            if (networkAvailable) {
                NetworkRetry.retry(context);
            }
        }
    };
    public boolean networkAvailable;
    public boolean needsReceiverRegister = true;
    public boolean receiverRegistered = false;
    /**
     * 不同页面的Runnable集合，当开启的页面关闭时，同时会移除对应的Runnable
     */
    public Map<String, Set<Runnable>> pendingRunnablesByActivity = new HashMap<>();
    // 页面与对应的AdListener集合
    public Map<String, Set<AdListener>> adaptersByActivity = new HashMap<>();
    public Map<String, Set<AdListener>> pendingAdaptersByActivity = new HashMap<>();
    public Map<AdListener, List<NativeAdConfig.AppEntry>> loadedAdsByAdapter = new HashMap<>();
    public Map<AdListener, Integer> adapterLoadCounts = new HashMap<>();
    public SharedPreferences weightPrefs;
    public SharedPreferences downloadPrefs;
    public Set<String> queuedDownloads = new HashSet<>();
    public AdListener pendingListener;

    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                // The instance is created inside the lock without a second null check, so two
                // threads passing the outer check at once could each build one.
                instance = new NativeAdManager(context);

                SharedPreferences variablePrefs = context.getSharedPreferences(".variables", Context.MODE_PRIVATE);
                // The first installed version and first launch time are written once and never
                // overwritten.
                if (!variablePrefs.contains("first_version")) {
                    String versionName = AdIntents.getVersionName(context);
                    variablePrefs.edit()
                            .putString("first_version", versionName)
                            .putLong("first_time", System.currentTimeMillis())
                            .apply();
                }
            }
        }
        return instance;
    }

    public static void saveConfig(String key, String value) {
        NativeAdSettings.values.put(key, value);
    }

    /**
     * Shows the spare ad a click put in the listener's slot, its image being ready.
     */
    public void applyPendingUpdate(AdListener listener) {
        if (listener.pendingUpdate != null) {
            listener.onImageDownloaded(listener.pendingUpdate.second.imageUrl);
        }
    }

    public static boolean isPlatformTest() {
        if (configProvider == ProviderDefaults.INSTANCE) {
            return ProviderDefaults.isTest();
        }
        return false;
    }

    public NativeAdManager(Context context) {
        initAnalytics();

        // 获取版本名参数
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 从偏好设置中读取权重
        weightPrefs = context.getSharedPreferences(".ad_weight", Context.MODE_PRIVATE);
        // 获取已经下载的广告图片记录，并存入cachedUrls
        downloadPrefs = context.getSharedPreferences(".ad_download", Context.MODE_PRIVATE);
        Map<String, ?> downloadImages = downloadPrefs.getAll();
        if (downloadImages != null) {
            Set<String> imageKeys = downloadImages.keySet();
            for (String imageKey : imageKeys) {
                cachedUrls.add(imageKey);
            }
        }

        imageCacheCleaner = new ImageCacheCleaner(context);

        // 设置位图配置
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screens narrower than 600 px decode images at half width and height, a quarter of the
        // pixels.
        if (metrics.widthPixels < 600) {
            bitmapOptions.inSampleSize = 2;
        }

        // 获取清单文件中的参数（测试状态）
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle.containsKey("native.ad.test")) {
                testMode = bundle.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Test mode always disables stats upload; otherwise it is enabled only when the online
        // param upload_stats is "1".
        if (testMode) {
            uploadStats = false;
        } else {
            String online = configProvider.getOnlineParam("upload_stats");
            if ("1".equals(online)) {
                uploadStats = true;
            }
        }

        // 初始化图片缓存
        initImageCache(context);

        final Application application = (Application) context.getApplicationContext();

        // 初始化时获取一次网络状态
        networkAvailable = AdIntents.isNetworkAvailable(application);

        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                switch (level) {
                    case TRIM_MEMORY_UI_HIDDEN: {
                        // 切换到后台了
                        // 标记需要注册广播接收者
                        needsReceiverRegister = true;
                        // 如果广播已经注册了
                        if (receiverRegistered) {
                            // 取消广播注册
                            try {
                                application.unregisterReceiver(networkReceiver);
                                receiverRegistered = false;
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        // Cleanup of the image cache runs on the single-thread executor only when
                        // stats upload is on and the network was last seen as available.
                        if (uploadStats && networkAvailable) {
                            cleanupExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    imageCacheCleaner.cleanup();
                                }
                            });
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityName = activity.getClass().getName();
                currentActivity = activity;

                // The receiver is registered at the first resume after start or after the UI was
                // hidden, and unregistered on TRIM_MEMORY_UI_HIDDEN, so connectivity is only
                // watched while the app is in the foreground.
                if (needsReceiverRegister) {
                    // 设置不需要注册标记
                    needsReceiverRegister = false;
                    // 注册网络连接状态变化监听
                    application.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    receiverRegistered = true;
                }
                if (currentActivityName.equals(pendingActivityName) && pendingListener != null) {
                    // The listener is told only when the same activity class that was current at
                    // setPendingListener resumes again; both fields are then cleared so the
                    // callback fires once.
                    pendingListener.onActivityReturned();
                    pendingActivityName = null;
                    pendingListener = null;
                }
                flushPendingAdapters();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String activityName = activity.getClass().getName();
                pendingAdaptersByActivity.remove(activityName);
                pendingRunnablesByActivity.remove(activityName);
                Set<AdListener> adapters = adaptersByActivity.remove(activityName);
                if (adapters != null) {
                    for (AdListener adapter : adapters) {
                        loadedAdsByAdapter.remove(adapter);
                        adapterLoadCounts.remove(adapter);
                    }
                }
                // Destroying the pending activity drops the listener, but pendingActivityName is
                // kept, so a later resume of that class with no listener does nothing.
                if (activityName.equals(pendingActivityName)) {
                    pendingListener = null;
                }
            }
        });

        final Context applicationContext = context.getApplicationContext();

        BroadcastReceiver pendingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flushPendingAdapters();
                // 广播接收者接受到消息后，注销广播
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this);
            }
        };
        // 获取广播实例，并注册广播接收者
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(pendingReceiver, new IntentFilter("ACTION_CONFIG_FETCHED"));

        // 如果当前配置提供者是 {@link AdConfigManager#INSTANCE}，则加载广告配置
        if (configProvider == AdConfigManager.INSTANCE) {
            AdConfigManager.INSTANCE.loadAdConfig(applicationContext, taskQueue);
        }
    }

    public static boolean isNativeEnabled() {
        // Ads are off on platform test builds, when native_switch is not "1", when native_ads is
        // empty, or when this version name matches no_ad_version_name.
        if (isPlatformTest()) {//测试版本为true，表示当前无需展示广告
            return false;
        }
        if (!"1".equals(configProvider.getOnlineParam("native_switch"))) {
            return false;
        }
        if (TextUtils.isEmpty(configProvider.getOnlineParam("native_ads"))) {
            return false;
        }
        // 此处判断本地版本名和线上设置的版本名一致，表示当前版本无需展示广告
        if (versionName.equals(configProvider.getOnlineParam("no_ad_version_name"))) {
            return false;
        }
        return true;
    }

    public void flushPendingAdapters() {
        // 如果不包含，说明以前没有请求的广告适配器
        if (!pendingAdaptersByActivity.containsKey(currentActivityName)) {
            return;
        }
        // 判断广告开关打开
        if (!isNativeEnabled()) {
            return;
        }
        if (currentActivity == null) {
            return;
        }
        // 请求之前hold住的广告
        Set<AdListener> adapters = pendingAdaptersByActivity.get(currentActivityName);
        for (AdListener adapter : adapters) {
            loadInternal(currentActivity, adapter, false);
        }
        adapters.clear();
        pendingAdaptersByActivity.remove(currentActivityName);
    }

    public final void initAnalytics() {
        if (analytics == null) {
            try {
                analytics = new DefaultAnalytics();
            } catch (Throwable t) {
                t.printStackTrace();
                analytics = new AnalyticsTracker() {
                    @Override
                    public void track(String key, Map map) {
                        AnalyticsDefaults.track(this, key, map);
                    }
                };
            }
        }
    }

    public static int compareModified(File lhs, File rhs) {
        return lhs.lastModified() > rhs.lastModified() ? 1 : lhs.lastModified() == rhs.lastModified() ? 0 : -1;
    }

    public static void putParam(String key, String value) {
        params.put(key, value);
        if ("area_id".equals(key)) {
            // When the area id changes, every param whose value equals the old area id is dropped,
            // not only the "area_id" key; the new value has already been put above.
            if (!TextUtils.isEmpty(areaId) && !value.equals(areaId)) {
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entity = iterator.next();
                    if (entity.getValue().equals(areaId)) {
                        iterator.remove();
                    }
                }
            }
            areaId = value;
        }
    }

    public static void trackEvent(String key, NativeApp app) {
        Map<String, Object> params = new HashMap<>();
        if (NativeAdManager.params.containsKey("area_id")) {
            params.put("area_id", NativeAdManager.params.get("area_id"));
        }
        if (!TextUtils.isEmpty(abTest)) {
            params.put("abtest", abTest);
        }
        params.put("ad_type", app.adType);
        params.put("ad_material_type", app.imageSource);
        params.put("ad_material_id", app.fileId);
        params.put("ad_group_id", app.adgroupId);
        params.put("ad_id", app.adId);
        params.put("app_id", appId);
        analytics.track(key, params);
        if (NativeLog.enabled) {
            NativeLog.info(String.format("trackEvent key:%s, params:%s", key, params));
        }
    }

    public static void trackClick(NativeApp app) {
        if (!TextUtils.isEmpty(app.fileId)) {
            trackEvent("ad_click", app);
        } else {
            NativeLog.info("ad_id:" + app.adId + " has no materialId");
        }
    }

    public static void trackShow(NativeApp app) {
        if (!TextUtils.isEmpty(app.fileId)) {
            boolean track = true;
            // A show is tracked once per material and area; the map keeps the first area seen, so
            // a later show in a different area is tracked every time without updating the stored
            // area.
            if (trackedShows.containsKey(app.fileId)) {
                String area = trackedShows.get(app.fileId);
                if (area.equals(areaId)) {
                    track = false;
                }
            } else {
                trackedShows.put(app.fileId, areaId);
            }
            if (track) {
                trackEvent("ad_show", app);
            }
        } else {
            NativeLog.info("ad_id:" + app.adId + " has no materialId");
        }
    }

    public void enqueueDownload(final String url) {
        // The set blocks a second queueing of the same url for the life of the instance, even if
        // the download failed.
        if (queuedDownloads.add(url)) {
            NativeLog.debug("enqueueDownload " + url);
            taskQueue.submit(() -> downloadImage(url));
        }
    }

    private void downloadImage(String url) {
        URL imageUrl;
        try {
            imageUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            NativeLog.debug("MalformedURLException " + url);
            return;
        }
        try (InputStream is = new BufferedInputStream(imageUrl.openStream());
             OutputStream outstream = new FileOutputStream(imagePath(url))) {
            AdIntents.copy(is, outstream);
            outstream.flush();
            markCached(url);
            NativeLog.debug("download success " + url);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = url;
            // Message what 1 tells every registered adapter on the main thread that this url
            // finished downloading.
            mainHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();

            NativeLog.debug("download failed " + url);
        }
    }

    public String imagePath(String url) {
        String name = hashName(url);
        File parent = imageDir;
        File imageFile = new File(parent, name);
        return imageFile.getAbsolutePath() + ".png";
    }

    @NonNull
    public final String hashName(String url) {
        return String.valueOf(url.hashCode());
    }

    public int getWeight(String packageName, int weight) {
        return weightPrefs.getInt(packageName, weight);
    }

    public void onNetworkChanged(boolean available) {
        // 判断不相等，说明网络变化
        if (networkAvailable != available) {
            // 重新赋值
            networkAvailable = available;
            if (networkAvailable) {
                if (!pendingRunnablesByActivity.isEmpty()) {
                    Iterator<Set<Runnable>> iterator = pendingRunnablesByActivity.values().iterator();
                    while (iterator.hasNext()) {
                        Set<Runnable> set = iterator.next();
                        for (Runnable r : set) {
                            // Held runnables re-deliver the full ad list once the network returns;
                            // the map is cleared afterwards so each is posted only once.
                            mainHandler.post(r);
                        }
                    }
                    pendingRunnablesByActivity.clear();
                }
            }
        }
    }

    public final void initImageCache(Context context) {
        imageExecutor = Executors.newCachedThreadPool();
        taskQueue = new TaskQueue();
        imageDir = AdIntents.getCacheDir(context, "ad_image");

        // 缓存图片超过32MB时，删除较旧的一半
        File[] cachedFiles = imageDir.listFiles();
        long length = 0;
        for (File file : cachedFiles) {
            length += file.length();
        }
        if (length > maxCacheBytes) {
            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(cachedFiles));
            // compareModified sorts ascending, so the oldest files come first.
            Collections.sort(fileList, (file, other) -> compareModified(file, other));
            for (int i = 0; i < fileList.size() / 2; i++) {
                fileList.get(i).delete();
                downloadPrefs.edit().remove(fileList.get(i).getName().replace(".png", "")).apply();
            }
        }
    }

    public boolean isCached(String url) {
        // 当cachedUrls集合包含当前url，或者当前url为本地uri返回true
        // 否则判断偏好设置是否有当前url的哈希值
        return cachedUrls.contains(url) || AdIntents.isLocalUri(url) || downloadPrefs.contains(hashName(url));
    }

    public void loadImage(ImageView iv, final String adUrl) {
        if (isCached(adUrl)) {
            if (AdIntents.isLocalUri(adUrl)) {
                iv.setImageURI(Uri.parse(adUrl));
            } else {
                // A weak reference lets the view be collected while the bitmap is decoded off the
                // main thread; the result is dropped if the view is gone.
                final WeakReference<ImageView> viewRef = new WeakReference<>(iv);

                imageExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        String path = imagePath(adUrl);
                        final Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
                        final ImageView iv = viewRef.get();
                        if (bitmap != null && iv != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            iv.setImageBitmap(null);
            enqueueDownload(adUrl);
        }
    }

    public void markCached(String url) {
        if (!cachedUrls.contains(url)) {
            // Downloads are recorded under the url's hash so isCached can find them after a
            // restart.
            downloadPrefs.edit().putBoolean(hashName(url), true).apply();
            cachedUrls.add(url);
        }
    }

    public void resetWeight(String packageName) {
        weightPrefs.edit().putInt(packageName, 0).apply();
    }

    /**
     * 粗略的筛选广告逻辑（包含地区筛选，对已安装app筛选，版本名配置相关筛选）
     *
     * @param activity activity
     * @param listener 广告适配器
     */
    public void loadNativeAd(Activity activity, final AdListener listener) {
        loadInternal(activity, listener, true);
    }

    /**
     * 加载广告逻辑
     *
     * @param activity   Activity
     * @param adapter    广告适配器
     * @param fromSelf   是否是自己请求的广告
     */
    public void loadInternal(Activity activity, final AdListener adapter, boolean fromSelf) {
        if (testMode || isNativeEnabled()) {
            String activityName = activity.getClass().getName();
            Set<AdListener> adapters = adaptersByActivity.get(activityName);
            if (adapters == null) {
                adapters = new HashSet<>();
            }
            adapters.add(adapter);
            adaptersByActivity.put(activityName, adapters);
            // Only a direct request removes the adapter from the held set; during
            // flushPendingAdapters the set is being iterated and is cleared afterwards instead.
            if (fromSelf && pendingAdaptersByActivity.containsKey(activityName)) {
                pendingAdaptersByActivity.get(activityName).remove(adapter);
            }

            String adsOnline;
            if (testMode) {
                AssetManager assets = activity.getAssets();
                StringBuilder sb = new StringBuilder();
                try {
                    InputStream is = assets.open("test.json");
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                adsOnline = sb.toString();
            } else {
                // 判断广告配置
                adsOnline = configProvider.getOnlineParam("native_ads");
            }
            try {
                NativeAdConfig config = NativeAdConfig.parse(this, adsOnline, adapter.placement);
                // 获取当前手机地区
                String country = Locale.getDefault().getCountry().toLowerCase();
                final List<NativeAdConfig.AppEntry> ads = new ArrayList<>();
                NativeAdConfig.AdConfig adConfigEntry = adapter.isBanner ? config.bannerConfig : config.listConfig;
                // 遍历广告配置
                for (int i = 0; i < config.ads.size(); i++) {
                    // 获取当前广告配置
                    NativeAdConfig.AppEntry app = (NativeAdConfig.AppEntry) config.ads.get(i);
                    // 未安装，并且（不是Banner广告 或者 需要展示Banner），并且（广告没有所属国家 或者 广告所属国家包含当前国家），则满足要求
                    if (AdIntents.isInstalled(activity, app.pkg)) {
                        continue;
                    }
                    if (!adapter.isBanner || app.bannerAd) {
                        // An empty country list means the ad is shown everywhere; otherwise the
                        // lower-cased device country must be in it.
                        if (!app.zones.isEmpty()) {
                            if (!app.zones.contains(country)) {
                                continue;
                            }
                        }
                        // A weight saved in weightPrefs overrides the configured weight;
                        // resetWeight stores 0 for that package.
                        app.weight = getWeight(app.pkg, app.weight);
                        ads.add(app);
                    }
                }

                // Sorting uses the AppEntry natural order, after each entry's weight has been
                // replaced by the stored weight for its package.
                Collections.shuffle(ads, NativeAdConfig.random);
                Collections.sort(ads);
                // 每页的广告个数小于当前已有的广告个数
                if (ads.size() > adConfigEntry.count) {
                    Iterator<NativeAdConfig.AppEntry> iterator = ads.iterator();
                    // The iterator skips exactly count entries so that everything after the
                    // first page is moved into remain.
                    for (int i = 0; i < adConfigEntry.count; i++) {
                        iterator.next();
                    }
                    List<NativeAdConfig.AppEntry> remain = new ArrayList<>();
                    while (iterator.hasNext()) {
                        remain.add(iterator.next());
                        iterator.remove();
                    }
                    // Ads past count are removed from the list handed to the adapter and kept as
                    // spares, but only when online; offline the spare list is empty. Example: 7
                    // ads with count 3 leaves 3 shown and 4 kept.
                    loadedAdsByAdapter.put(adapter, networkAvailable ? remain : Collections.<NativeAdConfig.AppEntry>emptyList());
                } else {
                    loadedAdsByAdapter.put(adapter, Collections.<NativeAdConfig.AppEntry>emptyList());
                }
                adapterLoadCounts.put(adapter, 0);
                final NativeAdConfig.AdConfig adConfig = adConfigEntry;
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        adapter.onAdsLoaded(ads, adConfig);
                    }
                };
                // Offline, the adapter first gets only the ads whose image is already cached,
                // called synchronously rather than posted; if some were left out, the full-list
                // runnable is held per activity until the network comes back.
                if (networkAvailable) {
                    mainHandler.post(r);
                } else {
                    List<NativeAdConfig.AppEntry> adsCached = new ArrayList<>();
                    Iterator<NativeAdConfig.AppEntry> iterator = ads.iterator();
                    while (iterator.hasNext()) {
                        NativeAdConfig.AppEntry app = iterator.next();
                        if (isCached(app.imageUrl)) {
                            adsCached.add(app);
                        }
                    }
                    adapter.onAdsLoaded(adsCached, adConfigEntry);
                    if (adsCached.size() < ads.size()) {
                        Set<Runnable> ra = pendingRunnablesByActivity.get(activityName);
                        if (ra == null) {
                            ra = new HashSet<>();
                            pendingRunnablesByActivity.put(activityName, ra);
                        }
                        ra.add(r);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String activityName = activity.getClass().getName();
            // While native ads are disabled, requests are held per activity class and replayed by
            // flushPendingAdapters on resume or when ACTION_CONFIG_FETCHED arrives.
            Set<AdListener> adapters = pendingAdaptersByActivity.get(activityName);
            if (adapters == null) {
                adapters = new HashSet<>();
            }
            adapters.add(adapter);
            pendingAdaptersByActivity.put(activityName, adapters);
            NativeLog.debug("pendingNativeAdAdapters add, from:" + activityName);
        }
    }

    public void setPendingListener(AdListener listener) {
        pendingActivityName = currentActivityName;
        pendingListener = listener;
    }
}
