/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): starts its event and property tracking; it logs what was asked for. */
package app.ads;

import android.app.Application;
import android.util.Log;

public class ConfigBuilder {
    private final StringBuilder settings = new StringBuilder();

    public ConfigBuilder(Application application) {
    }

    public ConfigBuilder enableEventTracking() {
        settings.append(" events");
        return this;
    }

    public ConfigBuilder enablePropertyTracking() {
        settings.append(" properties");
        return this;
    }

    public ConfigBuilder setDebug(boolean debug) {
        settings.append(" debug=").append(debug);
        return this;
    }

    public ConfigBuilder setConfigSource(String source) {
        settings.append(" config=").append(source);
        return this;
    }

    public void start() {
        Log.i("ConfigBuilder", "tracking started:" + settings);
    }
}
