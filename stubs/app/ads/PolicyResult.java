/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): what the app's launch handler answers. */
package app.ads;

public class PolicyResult {
}
