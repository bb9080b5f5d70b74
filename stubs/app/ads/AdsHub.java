/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): where the SDK's global callback is kept. */
package app.ads;

public final class AdsHub {
    static DefaultAdsCallback callback = new DefaultAdsCallback();

    public static void setCallback(DefaultAdsCallback callback) {
        AdsHub.callback = callback;
    }
}
