/*
 * Static typed getters and setters over the file named after the package plus "_preferences", the
 * name Android gives the default shared preferences. Each call looks the file up again. Setters
 * use apply, so the next get sees the new value at once, while the disk write happens in the
 * background. A missing key returns the given default.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one file for every screen.
 */
public final class Prefs {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
