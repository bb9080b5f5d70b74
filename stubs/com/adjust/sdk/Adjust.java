/* Stand-in for the Adjust attribution SDK (an outside analytics service): logs sessions and events. */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";

    public static void onResume() {
        Log.i(TAG, "session resumed");
    }

    public static void onPause() {
        Log.i(TAG, "session paused");
    }

    /**
     * Only logs the token; Adjust's SDK sends the event to Adjust's servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.token);
    }
}
