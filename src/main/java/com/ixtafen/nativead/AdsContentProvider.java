/*
 * On creation the provider records the content address prefix and the ids of the PNGs under
 * assets/ads in its static fields. openFile serves a requested name by copying the asset once into
 * the ad_local cache directory and returning a read-only descriptor. Later requests reuse that
 * copy. query, insert, delete and update do nothing.
 */
package com.ixtafen.nativead;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.ads.AdIntents;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves the ad images the app ships (assets/ads/&lt;ad id&gt;.png) as content://&lt;app&gt;.ads/&lt;ad id&gt;.png.
 */
public class AdsContentProvider extends ContentProvider {
    /** The ids of the ads whose image the app ships. */
    public static final Set<String> localAdIds = Collections.synchronizedSet(new HashSet<>());
    /** The address of a shipped ad image, before its id. */
    public static String imageUrlPrefix = "";

    @Override
    public boolean onCreate() {
        // The authority is the package name plus .ads, matching the address form described for the
        // class.
        imageUrlPrefix = "content://" + getContext().getPackageName() + ".ads/";
        try {
            for (String name : getContext().getAssets().list("ads")) {
                if (name.endsWith(".png")) {
                    // The id is the name without its four-character .png suffix, e.g. "fox.png"
                    // gives "fox".
                    localAdIds.add(name.substring(0, name.length() - 4));
                }
            }
        } catch (IOException e) {
            // If listing fails, the id set stays empty but the provider still starts.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        File file = new File(AdIntents.getCacheDir(getContext(), "ad_local"), name);
        // ParcelFileDescriptor.open needs a real file, so the asset is copied out on the first
        // request. An existing copy is returned as is.
        if (!file.exists()) {
            try (InputStream in = getContext().getAssets().open("ads/" + name);
                 FileOutputStream out = new FileOutputStream(file)) {
                AdIntents.copy(in, out);
            } catch (IOException e) {
                // A missing asset becomes FileNotFoundException, the checked exception openFile is
                // allowed to throw.
                throw new FileNotFoundException(uri.toString());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
