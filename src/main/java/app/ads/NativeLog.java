/*
 * Writes to the Android log under one tag, but only while the static enabled flag is on, and it
 * starts off. log goes to info level.
 */
package app.ads;

import android.util.Log;

/**
 * The cross-promotion code's log; quiet unless enabled.
 */
public final class NativeLog {
    private static final String TAG = "NativeAd";
    public static boolean enabled = false;

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message) {
        info(message);
    }
}
