/*
 * Turns a JSON string into one ad configuration: list and banner placement settings plus a list of
 * promoted app entries. Each entry gets a weight, which the manager may adjust when one is given,
 * an image source, lower-cased zones, localized title and brief texts, and colours. Its images are
 * filtered by shape and by device language, and one of them is picked at random. Entries left with
 * no image of the requested shape are dropped. The rest are shuffled and then sorted by weight, so
 * equal weights end up in random order. A missing required key throws JSONException, and a bad
 * colour string makes Color.parseColor throw.
 */
package com.ixtafen.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdConfig {
    /**
     * Shared generator used only for the shuffle of the entry list before it is sorted.
     */
    public static final Random random = new Random();
    public List<AppEntry> ads;
    public AdConfig listConfig;
    public AdConfig bannerConfig;
    /**
     * optLong gives 0 when "createdAt" is absent.
     */
    public long createdAt;

    /**
     * needNonSquare keeps only images whose "nonsquare" flag equals it. A null manager keeps the
     * raw JSON weight.
     */
    public static NativeAdConfig parse(NativeAdManager manager, String data, boolean needNonSquare) throws Exception
    {
        NativeAdConfig config = new NativeAdConfig();
        NativeAdConfig.AdConfig listConfig = new NativeAdConfig.AdConfig();
        JSONObject json = new JSONObject(data);
        config.createdAt = json.optLong("createdAt");
        JSONObject adConfig = json.getJSONObject("listAdConfig");
        listConfig.count = adConfig.getInt("count");
        listConfig.offset = adConfig.getInt("offset");
        listConfig.interval = adConfig.getInt("interval");
        // When "interval2" is absent it defaults to interval + 10, e.g. an interval of 5 gives 15.
        // The banner block below follows the same rule.
        if (adConfig.has("interval2")) {
            listConfig.interval2 = adConfig.getInt("interval2");
        } else {
            listConfig.interval2 = listConfig.interval + 10;
        }
        listConfig.repeat = adConfig.getBoolean("repeat");
        config.listConfig = listConfig;

        NativeAdConfig.AdConfig bannerConfig = new NativeAdConfig.AdConfig();
        adConfig = json.getJSONObject("bannerAdConfig");
        bannerConfig.count = adConfig.getInt("count");
        bannerConfig.offset = adConfig.getInt("offset");
        bannerConfig.interval = adConfig.getInt("interval");
        if (adConfig.has("interval2")) {
            bannerConfig.interval2 = adConfig.getInt("interval2");
        } else {
            bannerConfig.interval2 = bannerConfig.interval + 10;
        }
        bannerConfig.repeat = adConfig.getBoolean("repeat");
        config.bannerConfig = bannerConfig;

        config.ads = new ArrayList<>();
        JSONArray apps = json.getJSONArray("apps");
        for (int i = 0; i < apps.length(); ++i) {
            JSONObject appJson = apps.getJSONObject(i);
            NativeAdConfig.AppEntry app = new NativeAdConfig.AppEntry();
            app.bannerAd = appJson.optBoolean("bannerAd");
            app.listAd = appJson.optBoolean("listAd");
            app.name = appJson.getString("name");
            app.pkg = appJson.getString("pkg");
            // The JSON weight is passed through manager.getWeight with the package, so the manager
            // can override the stored value.
            app.weight = manager == null ? appJson.getInt("weight") : manager.getWeight(app.pkg, appJson.getInt("weight"));
            app.link = appJson.optString("link");
            app.adgroupId = appJson.optString("adgroup_id");
            app.adId = appJson.optString("ad_id");
            app.appId = appJson.optString("appid");
            app.adType = appJson.optString("ad_type");
            // An entry with no ad id, or one listed in AdsContentProvider.localAdIds, is marked
            // "img_local" and its file id becomes "local". Otherwise the JSON "file_id" is used.
            app.imageSource = (TextUtils.isEmpty(app.adId) || AdsContentProvider.localAdIds.contains(app.adId)) ? "img_local" : "img_online";
            app.fileId = "img_local".equals(app.imageSource) ? "local" : appJson.optString("file_id");
            // Zones are split on commas and lower-cased without trimming, so "US, gb" gives "us"
            // and " gb". With no "zones" key the entry keeps the empty default set.
            String zones = appJson.optString("zones");
            if (!TextUtils.isEmpty(zones)) {
                app.zones = new HashSet<>();
                String[] split = zones.split(",");
                if (split != null && split.length > 0) {
                    for (String z : split) {
                        app.zones.add(z.toLowerCase());
                    }
                }
            }
            JSONArray images = appJson.getJSONArray("images");
            List<NativeApp.ImageInfo> imageInfos = app.images = new ArrayList<>();
            // langs collects tags from every image, including ones the shape filter drops below.
            Set<String> langs = new HashSet<>();
            String language = Locale.getDefault().getLanguage();
            for (int img = 0; img < images.length(); ++img) {
                JSONObject imgJson = images.getJSONObject(img);
                NativeApp.ImageInfo imageInfo = new NativeApp.ImageInfo();
                imageInfo.url = imgJson.getString("url");
                imageInfo.lang = imgJson.optString("lang");
                if (!TextUtils.isEmpty(imageInfo.lang)) {
                    langs.add(imageInfo.lang);
                }
                imageInfo.nonsquare = imgJson.optBoolean("nonsquare");
                if (imageInfo.nonsquare == needNonSquare) {
                    imageInfos.add(imageInfo);
                }
            }
            // Skipping here keeps imageInfos.get(0) below from failing on an empty list.
            if (imageInfos.isEmpty()) {
                continue;
            }
            //按照语言剔除无用图片
            if (!langs.isEmpty() && imageInfos.size() > 1) {
                boolean containLang = langs.contains(language);
                for (Iterator<NativeApp.ImageInfo> iter = imageInfos.iterator(); iter.hasNext();) {
                    NativeApp.ImageInfo imageInfo = iter.next();
                    if (language.equalsIgnoreCase(imageInfo.lang)) {
                        continue;
                    }
                    if (containLang || !TextUtils.isEmpty(imageInfo.lang)) {
                        iter.remove();
                        if (imageInfos.size() == 1) {
                            break;
                        }
                    }
                }
            }
            // Shuffling and then taking the first element picks one remaining image at random.
            Collections.shuffle(imageInfos);
            //随机选一个图片
            app.imageUrl = imageInfos.get(0).url;

            // The texts stay null when the key is absent or when no locale key matches in
            // localizedText.
            if (appJson.has("title")) {
                app.title = localizedText(appJson.getJSONObject("title"));
            }
            if (appJson.has("brief")) {
                app.brief = localizedText(appJson.getJSONObject("brief"));
            }
            // An absent colour leaves the field at 0, which is fully transparent when later
            // applied.
            String color = appJson.optString("bgColor");
            if (!TextUtils.isEmpty(color)) {
                app.bgColor = Color.parseColor(color);
            }
            color = appJson.optString("buttonColor");
            if (!TextUtils.isEmpty(color)) {
                app.buttonColor = Color.parseColor(color);
            }
            color = appJson.optString("titleColor");
            if (!TextUtils.isEmpty(color)) {
                app.titleColor = Color.parseColor(color);
            }
            color = appJson.optString("briefColor");
            if (!TextUtils.isEmpty(color)) {
                app.briefColor = Color.parseColor(color);
            }

            config.ads.add(app);
        }
        Collections.shuffle(config.ads, random);
        Collections.sort(config.ads);
        return config;
    }

    @SuppressWarnings("SameParameterValue")
    public static String localizedText(JSONObject json) throws JSONException {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String[] langSets = new String[] {
                language + "-" + country,
                language,
                "en",
                "en-US"
        };
        for (String langKey : langSets) {
            if (json.has(langKey)) {
                return json.getString(langKey);
            }
        }
        return null;
    }

    public static class AppEntry extends NativeApp {}

    public static class AdConfig extends NativeApp.AdSettings{}
}
