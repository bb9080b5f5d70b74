/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): the app's ad settings, as AdsLoader takes them. */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.sdkx.LaunchAction;

public class AdConfig {
    public interface LaunchHandler {
        PolicyResult handle(AppCompatActivity activity, LaunchAction action, Boolean ad);
    }

    public interface EntitlementChecker {
        boolean isEntitled();
    }

    String bannerUnitId;
    boolean debug;
    String pluginVersion;
    LaunchHandler launchHandler;
    boolean interstitial;
    boolean video;
    EntitlementChecker entitlementChecker;
    AdListener adListener;

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setBannerAd(String unitId, boolean debug) {
            config.bannerUnitId = unitId;
            config.debug = debug;
            return this;
        }

        public Builder setPluginVersion(String version) {
            config.pluginVersion = version;
            return this;
        }

        public Builder setLaunchHandler(LaunchHandler handler) {
            config.launchHandler = handler;
            return this;
        }

        public Builder enableInterstitial() {
            config.interstitial = true;
            return this;
        }

        public Builder enableVideo() {
            config.video = true;
            return this;
        }

        /** While it answers true (the user bought no-ads), no ad shows. */
        public Builder setEntitlementChecker(EntitlementChecker checker) {
            config.entitlementChecker = checker;
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            config.adListener = listener;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
