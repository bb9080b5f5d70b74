/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): ad revenue reports; it logs them. */
package app.ads;

import android.content.Context;
import android.util.Log;

public final class AdRevenueTracker {
    private static final String TAG = "AdRevenue";

    public static void trackBanner(Object sdkData) {
        Log.i(TAG, "banner " + sdkData);
    }

    public static void trackRevenue(Context context, double revenue, String impressionId, String adUnitId,
                                    String adType, String impressionLevelId, String network) {
        Log.i(TAG, adType + " " + revenue + " unit " + adUnitId + " impression " + impressionId
                + "/" + impressionLevelId + " on " + network);
    }
}
