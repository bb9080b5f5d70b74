/*
 * Plain data for one promoted app, with placement settings and image details as nested types.
 * compareTo orders apps by descending weight. setConfig passes key-value settings to
 * NativeAdManager and also updates its app id for one key.
 */
package com.ixtafen.nativead;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NativeApp implements Comparable<NativeApp> {
    /**
     * Shared settings whose fields are all zero or false.
     */
    public static final AdSettings defaults = new AdSettings();
    /**
     * 是否在列表中投放
     */
    public boolean listAd;
    /**
     * 是否在banner中投放
     */
    public boolean bannerAd;
    public String imageUrl;
    public String name;
    public String title;
    public String pkg;
    public String brief;
    public int weight;
    public int bgColor;
    public int buttonColor;
    public int titleColor;
    public int briefColor;
    public String link;
    public String adgroupId;
    public String adId;
    public String appId;
    public String adType;
    public String imageSource;
    public String fileId;
    public List<ImageInfo> images;
    /**
     * Starts as an empty set; parsing replaces it only when a zones string is present.
     */
    public Set<String> zones = Collections.emptySet();

    /**
     * The "ixtafenAppId" key also sets the manager's app id at once. Every key is then saved.
     */
    public static void setConfig(String key, String value) {
        if ("ixtafenAppId".equals(key)) {
            NativeAdManager.appId = value;
        }
        NativeAdManager.saveConfig(key, value);
    }

    @Override
    public int compareTo(@NonNull NativeApp o) {
        // Equal weights compare equal; callers shuffle before the stable sort, so their order
        // stays random.
        if (o.weight == weight) {
            return 0;
        }
        return o.weight - weight;
    }

    /**
     * Placement numbers for the list or banner slots; parse fills interval2 with interval + 10
     * when absent.
     */
    public static class AdSettings {
        public int count;
        public int offset;
        public int interval;
        public int interval2;
        public boolean repeat;
    }

    /**
     * One candidate image; lang may be empty, and nonsquare selects it by shape.
     */
    public static class ImageInfo {
        public String url;
        public String lang;
        public boolean nonsquare;
    }
}
