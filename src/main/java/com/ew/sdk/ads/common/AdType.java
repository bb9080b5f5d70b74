/*
 * Holds the string keys shared by the ad code for ad types and page names, plus integer companions
 * for six of the types. AdClick compares its type argument with the interstitial and native keys,
 * and it uses the default key as the fallback entry in its configuration maps.
 */
package com.ew.sdk.ads.common;

/**
 * 广告类型常量
 *
 */
public class AdType {
    /**
     * AdClick's click-control methods spell this value as a literal, so changing it here would not
     * change those lookups.
     */
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_BANNER = "banner";
    public static final int TYPE_BANNER_HASH = -1396342996;
    public static final String TYPE_INTERSTITIAL = "interstitial";
    public static final int TYPE_INTERSTITIAL_HASH = 604727084;
    public static final String TYPE_NATIVE = "native";
    public static final int TYPE_NATIVE_HASH = -1052618729;
    public static final String TYPE_OFFER = "offer";
    public static final String TYPE_OFFERWALL = "offerwall";
    public static final int TYPE_OFFERWALL_HASH = 1945574950;
    public static final String TYPE_VIDEO = "video";
    public static final int TYPE_VIDEO_HASH = 112202875;
    public static final String TYPE_GIFT = "gift";
    public static final int TYPE_GIFT_HASH = 3172656;
    public static final String TYPE_TASK = "task";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_SELFNATIVE = "selfnative";
    public static final String TYPE_AUTODOWN = "autodown";
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_MORE = "more";
    
    /**
     * Page names form a separate set. PAGE_GIFT has the same text as TYPE_GIFT, so the string
     * alone does not show which set a value came from.
     */
    public static final String PAGE_LOADING = "loading";
    public static final String PAGE_MAIN = "main";			//主页
    public static final String PAGE_GIFT = "gift";
    public static final String PAGE_PASS = "pass";			//过关
    public static final String PAGE_FAIL = "failed";				//失败
    public static final String PAGE_PAUSE = "pause";			//暂停
    public static final String PAGE_EXIT = "exit";			//退出
    public static final String PAGE_OTHER = "other";				//其他
    public static final String PAGE_SUCCESS = "success";
    public static final String PAGE_SWITCHIN = "switchin";	//切入
    public static final String PAGE_APPOUT = "appout";
    public static final String PAGE_HOME = "home";
}
