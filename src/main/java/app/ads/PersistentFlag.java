/*
 * A boolean kept under its key in the "billing" shared preferences, reached through
 * AppInitializer.application. Until AppInitializer.init sets that application, reads return the
 * default and writes are dropped.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A billing state flag kept in the app's preferences, so it outlives the process.
 */
public class PersistentFlag {
    private final String key;
    private final boolean defaultValue;

    /**
     * The boxed Boolean default is unboxed here, so passing null throws a NullPointerException.
     */
    public PersistentFlag(String key, Boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public void setValue(boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply updates the in-memory value at once and writes to disk in the background.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppInitializer.application;
        return context == null ? null : context.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }
}
