/*
 * Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): whether an ad can show, and showing it.
 * No ad network is reached: an interstitial is a placeholder that reports it was displayed, its
 * impression and that it was hidden; banners are BannerAd's placeholder boxes. A placeholder's
 * impression earns no revenue (0). Ads stop for good once disableAds() is called
 * or while the entitlement checker says the user bought no-ads.
 */
package app.ads;

import com.ixtafen.sdkx.AdType;

public final class AdHelper {
    static boolean disabled;
    private static int impressions;

    static boolean adsOn() {
        AdConfig config = AdsLoader.config;
        return !disabled && (config.entitlementChecker == null || !config.entitlementChecker.isEntitled());
    }

    public static boolean hasAd(AdType type) {
        AdConfig config = AdsLoader.config;
        return adsOn() && (type == AdType.INTERSTITIAL ? config.interstitial : config.bannerUnitId != null);
    }

    public static void showAd(AdType type) {
        AdConfig config = AdsLoader.config;
        if (!hasAd(type) || config.adListener == null) {
            return;
        }
        com.ixtafen.ad.base.AdType reported = type == AdType.INTERSTITIAL
                ? com.ixtafen.ad.base.AdType.INTERSTITIAL : com.ixtafen.ad.base.AdType.BANNER;
        String unit = type == AdType.INTERSTITIAL ? "interstitial" : config.bannerUnitId;
        config.adListener.onAdDisplayed(unit, reported);
        if (type == AdType.INTERSTITIAL) {
            reportImpression(reported, unit);
            config.adListener.onAdHidden(unit, reported);
        }
    }

    /** An impression shown: its revenue goes to the app's listener, with an impression id counted here. */
    static void reportImpression(com.ixtafen.ad.base.AdType type, String unit) {
        AdListener listener = AdsLoader.config.adListener;
        if (listener != null) {
            String impression = "impression-" + ++impressions;
            listener.onAdRevenue(type, unit, 0, impression, impression, null);
        }
    }

    public static void disableAds() {
        disabled = true;
        BannerAd.hideAll();
    }
}
