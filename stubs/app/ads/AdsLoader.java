/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): starts the SDK with the app's settings. */
package app.ads;

import android.app.Application;
import android.util.Log;

public final class AdsLoader {
    static AdConfig config = new AdConfig();

    public static void init(Application application, AdConfig adConfig) {
        config = adConfig;
        AdHelper.disabled = false;
        Log.i("AdsLoader", "ads started, banner unit " + adConfig.bannerUnitId);
    }
}
