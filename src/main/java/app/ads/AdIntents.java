/*
 * Static helpers for the cross-promotion code. They check connectivity, the app's version name and
 * whether a package is installed, build view intents for a store page or a link, and copy, read
 * and close streams and files. The methods share no state. copy is also what IoUtils.readBytes
 * uses to drain a stream into memory.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Device, file and intent helpers of the cross-promotion code.
 */
public final class AdIntents {

    /**
     * This is false when there is no connectivity service or no active network, and also when the
     * active network is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns an empty string instead of throwing when the package manager cannot find this app's
     * own package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Copies in chunks of 8 KiB until read returns -1 at end of stream. It closes neither stream,
     * so the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The named folder in the app's cache, made if missing.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The result of mkdirs is ignored: a folder that already exists is returned as is.
        dir.mkdirs();
        return dir;
    }

    /**
     * Whether the image is on this device already (the app's own content or a file).
     */
    public static boolean isLocalUri(String url) {
        // A null url counts as remote. Only these three scheme prefixes count as local, so http
        // and https URLs, and bare paths, do not.
        return url != null && (url.startsWith("content://") || url.startsWith("file://")
                || url.startsWith("android.resource://"));
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's page in the store.
     */
    public static Intent storeIntent(Context context, String packageName, String imageUrl) {
        // The market scheme opens the store app's page. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // context start the intent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent linkIntent(Context context, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the whole file into memory at once and decodes it as UTF-8.
     */
    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
