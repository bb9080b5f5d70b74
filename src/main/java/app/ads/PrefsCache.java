/*
 * Puts an in-memory map in front of the "ixtafen-sdk" SharedPreferences. Reads check the map
 * first, then fall back to the preferences and cache what they find. Writes update the map at once
 * and post the commit through MainThread, so reads see a new value before it reaches disk. All
 * static accessors go through the single instance, so init must run before any of them.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PrefsCache {

    public static final Map<String, PrefsCache> instances = new HashMap<>();

    public static PrefsCache instance;

    public final SharedPreferences prefs;
    public final Map<String, Object> cache = new HashMap<>();

    public PrefsCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static int getInt(String key, int defValue) {
        return instance.readInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return instance.readLong(key, defValue);
    }

    public static String getString(String key, @Nullable String defValue) {
        return instance.readString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return instance.readBoolean(key, defValue);
    }

    /**
     * Creates the instance only once, so later calls with another context change nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("ixtafen-sdk", Context.MODE_PRIVATE);
            instance = new PrefsCache(prefs);
        }
    }

    private void writeString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void writeLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void writeInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Commits are deferred through MainThread.post, so the disk write happens after the cache
     * update.
     */
    public static void runAsync(Runnable runnable) {
        MainThread.post(runnable);
    }

    public static void setInt(String key, int value) {
        instance.commitInt(key, value);
    }

    public static void setLong(String key, long value) {
        instance.commitLong(key, value);
    }

    public static void setString(String key, @Nullable String value) {
        instance.commitString(key, value);
    }

    /**
     * Writes through prefs inline instead of a private helper, with the same cache-first,
     * commit-later effect.
     */
    public static void setBoolean(String key, boolean value) {
        instance.cacheValue(key, value);
        runAsync(() -> instance.prefs.edit().putBoolean(key, value).commit());
    }

    /**
     * The cached object is cast directly, so reading a key cached under another type fails. For
     * example, setLong then readInt on the same key throws ClassCastException.
     */
    public int readInt(String key, int defValue) {
        Object value = getValue(key);
        if (value == null) {
            value = prefs.getInt(key, defValue);
            cacheValue(key, value);
        }
        return (int) value;
    }

    public long readLong(String key, long defValue) {
        Object value = getValue(key);
        if (value == null) {
            value = prefs.getLong(key, defValue);
            cacheValue(key, value);
        }
        return (long) value;
    }

    /**
     * A missing key with a null default returns null and caches nothing, so each such read goes
     * back to the preferences.
     */
    public String readString(String key, @Nullable String defValue) {
        Object value = getValue(key);
        if (value == null) {
            value = prefs.getString(key, defValue);
            cacheValue(key, value);
        }
        return (String) value;
    }

    public boolean readBoolean(String key, boolean defValue) {
        Object value = getValue(key);
        if (value == null) {
            value = prefs.getBoolean(key, defValue);
            cacheValue(key, value);
        }
        return (boolean) value;
    }

    @Nullable
    public final Object getValue(String key) {
        return cache.get(key);
    }

    public void commitInt(String key, int value) {
        cacheValue(key, value);
        runAsync(() -> writeInt(key, value));
    }

    public void commitLong(String key, long value) {
        cacheValue(key, value);
        runAsync(() -> writeLong(key, value));
    }

    public void commitString(String key, @Nullable String value) {
        cacheValue(key, value);
        runAsync(() -> writeString(key, value));
    }

    /**
     * A null value removes the entry, so after setString(key, null) reads fall through to the
     * preferences, which may still hold the old string until the posted commit runs.
     */
    public final void cacheValue(String key, @Nullable Object value) {
        if (value != null) {
            cache.put(key, value);
        } else {
            cache.remove(key);
        }
    }
}
