/* Stand-in for the ixtafen analytics SDK (an analytics service): logs each event with its values. */
package com.ixtafen.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class EwEventSDK {
    private static final EwEventSDK instance = new EwEventSDK();

    public static EwEventSDK f() {
        return instance;
    }

    public void logEvent(Context context, String event, Map<String, ?> values) {
        Log.i("EwEventSDK", event + " " + values);
    }
}
