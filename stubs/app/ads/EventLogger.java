/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): analytics events; it logs each with its values. */
package app.ads;

import android.util.Log;

import java.util.Map;

public final class EventLogger {
    public static void logEvent(String event, Map<String, Object> values) {
        Log.i("EventLogger", event + " " + values);
    }
}
