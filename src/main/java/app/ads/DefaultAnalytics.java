package app.ads;

import com.ixtafen.event.EwEventSDK;

import java.util.Map;

/**
 * Sends the cross-promotion events to the app's analytics SDK.
 */
public class DefaultAnalytics implements AnalyticsTracker {
    @Override
    public void track(String key, Map map) {
        // Needs AppInitializer.init first, because application is read at each event.
        EwEventSDK.f().logEvent(AppInitializer.application, key, map);
    }
}
