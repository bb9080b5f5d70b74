/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): takes the SDK's global callback; no global events come here. */
package app.ads;

public final class AdsHub {
    public static void setCallback(DefaultAdsCallback callback) {
    }
}
