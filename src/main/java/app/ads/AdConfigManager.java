/*
 * Fetches a remote ad list, reshapes it into a native-ad config JSON string held in the config
 * field, and announces it with a local ACTION_CONFIG_FETCHED broadcast, after which getOnlineParam
 * hands that string out under "native_ads". loadAdConfig chooses one of two paths: with
 * useRemoteConfig set it asks IxtafenAdConfig for a URL and downloads it with FileDownloader.
 * Otherwise it reads ixtafenAppId from NativeAdSettings and, on the supplied thread pool, fetches
 * ads.json, passes its text through ResourceResolver and fetches the result as a second URL. Both
 * fetches on that path go through downloadIfModified, which caches bodies on disk and
 * Last-Modified stamps in SharedPreferences. Until a fetch succeeds, config stays "".
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AtomicFile;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.nativead.AdsContentProvider;
import com.ixtafen.nativead.NativeAdSettings;
import com.safedk.android.internal.partials.BoltsNetworkBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class AdConfigManager implements ConfigProvider {
    /**
     * Shared instance. Its config field is written from the download callback or from a pool
     * thread and read through getOnlineParam.
     */
    public static final AdConfigManager INSTANCE = new AdConfigManager();
    /**
     * Read only by loadAdConfig to choose the fetch path, so it must be set before that call.
     */
    public boolean useRemoteConfig = false;
    public String config = "";

    /**
     * A null info means there is no URL, so nothing is fetched and config keeps its previous
     * value.
     */
    private void downloadConfig(Context context, ValueInfo info) {
        if (info == null) {
            return;
        }
        new FileDownloader().download(info.getString(), new FileDownloader.h() {
            @Override
            public void a(@NonNull FileDownloader.e_2 task, @NonNull FileDownloader.k state) {
                // Only this callback state leads to parsing. In any other state config is left as
                // is. A parse error is printed, and both the assignment and the broadcast are
                // skipped.
                if (state.a == 2) {
                    try {
                        config = buildConfigJson(com.ixtafen.ad.core.a.a_2.e(task.b));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Two-step fetch: ads.json is downloaded first, then its resolved text is used as the URL of
     * the real ad list. Any Throwable is printed, so a failure on the pool thread leaves config
     * unchanged and sends no broadcast.
     */
    private void loadAdsJson(String ixtafenAppId, File cacheDir, SharedPreferences config, Context context) {
        String url = "https://cdn.adconfig.example/apps/" + ixtafenAppId + "/ads.json";
        try {
            String adsJsonText = downloadIfModified(url, new File(cacheDir, "ads.json"), config);
            adsJsonText = ResourceResolver.resolve(context, adsJsonText);
            // The second cache file is named by the resolved string's hashCode, so a different
            // resolved URL gets its own file and its own lastModified key.
            String json = downloadIfModified(adsJsonText, new File(cacheDir, String.valueOf(adsJsonText.hashCode())), config);
            this.config = buildConfigJson(json);
            // Sent only after config is assigned, so a receiver that calls getOnlineParam sees the
            // new value.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry of "configs" becomes one element of "apps" with fixed colours and flags, copied
     * ids, and per-locale brief, title and image maps. listAdConfig and bannerAdConfig are added
     * after the loop. Throws if the input is not JSON or has no "configs" array. optString yields
     * "" and optInt yields 0 for absent keys.
     */
    public String buildConfigJson(String adsJsonString) throws Exception {
        JSONObject adsJson = new JSONObject(adsJsonString);
        JSONObject result = new JSONObject();
        JSONArray apps = new JSONArray();
        JSONArray configs = adsJson.getJSONArray("configs");
        for (int i = 0; i < configs.length(); i++) {
            JSONObject jsonObject = configs.getJSONObject(i);
            JSONObject app = new JSONObject();
            app.put("bgColor", "#ffffff");
            app.put("briefColor", "#000000");
            app.put("buttonColor", "#007aff");
            app.put("pkg", jsonObject.optString("pkg"));
            app.put("link", jsonObject.optString("link"));
            app.put("ad_type", jsonObject.optString("ad_type"));
            app.put("bannerAd", true);
            app.put("listAd", true);

            String name = "";
            String title = "";
            String url = "";
            // Starts empty and is replaced only when an "en" locale is present.
            app.put("name", name);

            app.put("weight", jsonObject.optInt("weight"));
            app.put("adgroup_id", jsonObject.optString("adgroup_id"));
            String adId = jsonObject.optString("ad_id");
            app.put("ad_id", adId);
            app.put("file_id", jsonObject.optString("file_id"));
            app.put("appid", jsonObject.optString("appid"));

            JSONObject brief = new JSONObject();
            JSONObject title_local = new JSONObject();
            JSONArray images = new JSONArray();

            // For each locale key, brief takes alternativeText, title takes caption, and one image
            // entry is tagged with the key as lang.
            if (jsonObject.has("locales")) {
                JSONObject locales = jsonObject.getJSONObject("locales");
                Iterator<String> keys = locales.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject locale = locales.getJSONObject(key);
                    brief.put(key, locale.optString("alternativeText"));
                    title_local.put(key, locale.optString("caption"));

                    JSONObject image = new JSONObject();
                    // Ads listed in localAdIds use imageUrlPrefix + adId + ".png" for every
                    // locale, e.g. prefix "p/" and id "7" give "p/7.png".
                    if (AdsContentProvider.localAdIds.contains(adId)) {
                        image.put("url", String.format("%s%s.png", AdsContentProvider.imageUrlPrefix, adId));
                    } else {
                        image.put("url", locale.optString("url"));
                    }
                    image.put("lang", key);
                    images.put(image);

                    // The English values become the reference for the pruning below.
                    if ("en".equals(key)) {
                        name = locale.optString("caption");
                        title = locale.optString("alternativeText");
                        url = locale.optString("url");
                        app.put("name", name);
                    }
                }
            }

            // Runs only when an English caption exists. Non-English entries that merely repeat the
            // English text are dropped. For example, brief {"en":"Hi","fr":"Hi","de":"Hallo"} with
            // English alternativeText "Hi" keeps only en and de.
            if (!TextUtils.isEmpty(name)) {
                Iterator<String> keys = brief.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!"en".equals(key) && brief.optString(key).equals(title)) {
                        // Removing through the iterator rather than brief.remove keeps the ongoing
                        // iteration valid.
                        keys.remove();
                    }
                }

                Iterator<String> keys1 = title_local.keys();
                while (keys1.hasNext()) {
                    String key = keys1.next();
                    if (!"en".equals(key) && title_local.optString(key).equals(name)) {
                        keys1.remove();
                    }
                }

                // The English image stays but loses its "lang" tag. Other images stay only if
                // their URL differs from the English one. For example, en "a.png", fr "a.png" and
                // de "b.png" leave [en, de]. For ads in localAdIds every URL matches, so only the
                // English image remains.
                JSONArray images1 = new JSONArray();
                for (int j = 0; j < images.length(); j++) {
                    JSONObject image = images.getJSONObject(j);
                    if ("en".equals(image.get("lang"))) {
                        image.remove("lang");
                        images1.put(image);
                    } else if (!url.equals(image.get("url"))) {
                        images1.put(image);
                    }
                }
                images = images1;
            }

            app.put("brief", brief);
            app.put("title", title_local);
            app.put("images", images);

            apps.put(app);
        }

        result.put("apps", apps);

        JSONObject listAdConfig = new JSONObject();
        JSONObject bannerAdConfig = new JSONObject();
        // count prefers maxShow, then count, then 3. offset falls back to 1. For example,
        // {"maxShow":0,"count":5,"offset":0} gives count 5 and offset 1.
        int count = adsJson.optInt("maxShow");
        if (count <= 0) {
            count = adsJson.optInt("count");
        }
        int offset = adsJson.optInt("offset");
        if (count <= 0) {
            count = 3;
        }
        if (offset <= 0) {
            offset = 1;
        }
        // The fallbacks 10 and 20 apply only when the key is missing or not numeric. An explicit 0
        // is kept.
        int interval = adsJson.optInt("interval", 10);
        int interval2 = adsJson.optInt("interval2", 20);
        listAdConfig.put("repeat", true);
        listAdConfig.put("count", count);
        listAdConfig.put("offset", offset);
        listAdConfig.put("interval", interval);
        listAdConfig.put("interval2", interval2);

        bannerAdConfig.put("repeat", true);
        bannerAdConfig.put("count", 1);
        // Half the list offset, using integer division, capped at 21: offset 1 gives 0, 9 gives 4,
        // and 50 gives 21.
        bannerAdConfig.put("offset", Math.min(offset / 2, 21));
        bannerAdConfig.put("interval", 2);
        bannerAdConfig.put("interval2", 5);

        result.put("listAdConfig", listAdConfig);
        result.put("bannerAdConfig", bannerAdConfig);

        return result.toString();
    }

    /**
     * Returns at once. Results arrive only through the ACTION_CONFIG_FETCHED broadcast. On the
     * local path, nothing happens unless NativeAdSettings holds "ixtafenAppId".
     */
    public void loadAdConfig(Context context, ThreadPoolExecutor threadPool) {
        if (useRemoteConfig) {
            // 尝试使用eyewind-ad-config库的配置服务
            IxtafenAdConfig.init(context);
            IxtafenAdConfig.getUrl("list_block", info -> downloadConfig(context, info));
        } else {
            // Holds the per-URL Last-Modified stamps used by downloadIfModified.
            SharedPreferences config = context.getSharedPreferences(".config", Context.MODE_PRIVATE);
            File cacheDir = AdIntents.getCacheDir(context, "ad_config");
            if (NativeAdSettings.values.containsKey("ixtafenAppId")) {
                String ixtafenAppId = NativeAdSettings.values.get("ixtafenAppId").toString();
                threadPool.submit(() -> loadAdsJson(ixtafenAppId, cacheDir, config, context));
            }
        }
    }

    /**
     * Opens the connection and compares its Last-Modified with the stamp stored under
     * "lastModified-" + url.hashCode(). Only a newer stamp rewrites the cache file. Without the
     * header getLastModified gives 0: the first call downloads (0 > -1) and stores 0, and later
     * calls keep the cached copy. Malformed URLs and connection errors are rethrown.
     */
    public String downloadIfModified(String url, File file, SharedPreferences config) throws Exception {
        URL address = null;
        try {
            address = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        }
        HttpURLConnection conn = null;
        long fileLastModified;
        try {
            conn = (HttpURLConnection) address.openConnection();
            BoltsNetworkBridge.httpUrlConnectionGetResponseCode(conn);
            fileLastModified = conn.getLastModified();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        String key = "lastModified-" + url.hashCode();
        if (fileLastModified > config.getLong(key, -1)) {

            // AtomicFile keeps the previous cached copy if the write fails. The stamp is committed
            // only after finishWrite, so a failed write is retried on the next call.
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream fos = null;
            try (InputStream urlConnectionInputStream = BoltsNetworkBridge.urlConnectionGetInputStream(conn)) {
                fos = atomicFile.startWrite();
                AdIntents.copy(urlConnectionInputStream, fos);
                atomicFile.finishWrite(fos);
                config.edit().putLong(key, fileLastModified).commit();
            } catch (Exception e) {
                e.printStackTrace();
                atomicFile.failWrite(fos);
                AdIntents.closeQuietly(fos);
            }
        }
        conn.disconnect();
        // Returns the cached file contents, whether just written or kept from an earlier run.
        return AdIntents.readFile(new File(file.getAbsolutePath()));
    }

    @Override
    public String getOnlineParam(String key) {
        switch (key) {
            case "native_ads":
                return config;
            case "native_switch":
                return "1";
            default:
                return "";
        }
    }
}
