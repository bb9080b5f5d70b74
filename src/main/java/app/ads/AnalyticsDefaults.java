package app.ads;

import java.util.Map;

/**
 * What a tracker does when no analytics SDK takes the event: the event goes to the log.
 */
public final class AnalyticsDefaults {
    public static void track(AnalyticsTracker tracker, String key, Map map) {
        // Goes through NativeLog, so nothing shows unless NativeLog.enabled is set.
        NativeLog.info("track " + key + " " + map);
    }
}
