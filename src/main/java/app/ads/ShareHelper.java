package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a saved picture with the app the user picks, through a content address it may read.
 */
public final class ShareHelper {
    public static void share(int buttonId, Activity activity, String pngPath) {
        // The authority must match the FileProvider declared for this package, and the file must
        // lie under its configured paths, or getUriForFile throws.
        Uri picture = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(pngPath));
        // The read grant lets the picked app open the content URI.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, picture)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
