/*
 * cleanup scans the ad_image cache directory and deletes each file last modified more than seven
 * days ago. For each file it deletes, it removes the matching key from the .ad_download
 * preferences.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.AdIntents;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Drops ad images not touched for a week, and forgets that they were downloaded.
 */
public class ImageCacheCleaner {
    private static final long MAX_AGE = TimeUnit.DAYS.toMillis(7);
    private final Context context;

    public ImageCacheCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void cleanup() {
        File[] files = AdIntents.getCacheDir(context, "ad_image").listFiles();
        SharedPreferences downloads = context.getSharedPreferences(".ad_download", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // listFiles returns null when the directory can't be listed, and that case is treated as
        // empty.
        for (File file : files == null ? new File[0] : files) {
            if (now - file.lastModified() > MAX_AGE && file.delete()) {
                // The key is the file name with ".png" removed. The key is only removed after a
                // delete succeeds.
                downloads.edit().remove(file.getName().replace(".png", "")).apply();
            }
        }
    }
}
