/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): what it reports on ads. */
package app.ads;

import com.ixtafen.ad.base.AdType;

public interface BaseListener {
    void onAdRevenue(AdType adType, String adUnitId, double revenue, String impressionId,
                     String impressionLevelId, Object sdkSpecificData);

    void onAdLoaded(String adUnitId, AdType adType);

    void onAdLoadFailed(String adUnitId, AdType adType);

    void onAdDisplayed(String adUnitId, AdType adType);

    void onAdHidden(String adUnitId, AdType adType);

    void onAdClicked(String adUnitId, AdType adType);
}
