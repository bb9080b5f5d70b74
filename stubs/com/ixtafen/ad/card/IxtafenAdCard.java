/* Stand-in for the ixtafen "more apps" card SDK (a cross-promotion service): a plain card in a dialog. */
package com.ixtafen.ad.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class IxtafenAdCard {
    /** The card's app and store channel; the stand-in's card is the same for every app. */
    public static void init(Context context, String appId, String channel) {
    }

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("More apps")
                .setMessage("More apps from us are on Google Play.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
