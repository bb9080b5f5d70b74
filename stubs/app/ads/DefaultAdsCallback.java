/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): its default handling of global events. */
package app.ads;

public class DefaultAdsCallback {
}
