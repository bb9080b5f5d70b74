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
    boolean interstitial;
    EntitlementChecker entitlementChecker;
    AdListener adListener;

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setBannerAd(String unitId, boolean debug) {
            config.bannerUnitId = unitId;
            return this;
        }

        public Builder setPluginVersion(String version) {
            return this;
        }

        public Builder setLaunchHandler(LaunchHandler handler) {
            return this;
        }

        public Builder enableInterstitial() {
            config.interstitial = true;
            return this;
        }

        public Builder enableVideo() {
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
