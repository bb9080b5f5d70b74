package app.ads;

import android.content.Context;

/**
 * Debug properties (gproperty.*). The shipped app reads none, so no property changes billing.
 */
public final class PropertyUtil {
    public static boolean getBoolean(Context context, String key) {
        // Always false, so every debug switch read here stays off.
        return false;
    }

    public static String getString(Context context, String key) {
        return null;
    }
}
