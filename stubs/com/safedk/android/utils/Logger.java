/* Stand-in for SafeDK's logger (AppLovin's ad-SDK instrumentation): writes to the log. */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
