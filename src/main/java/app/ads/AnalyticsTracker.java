/*
 * One tracking call per event, taking an event key and its parameters.
 */
package app.ads;

import java.util.Map;

public interface AnalyticsTracker {
    void track(String key, Map map);
}
