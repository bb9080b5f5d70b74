/*
 * Turns settings-row taps into intents. The policy and terms openers parse a URL from string
 * resources and start a viewer through the calling activity. The feedback mail is built from the
 * application context held in AppInitializer.application, so it needs no activity.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import learn.to.draw.glow.animal.R;

/**
 * What the settings rows open: the policy and terms pages, and a mail to the feedback address.
 */
public final class SettingsActions {
    public static void openPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.policy_url))));
    }

    public static void openTerms(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.terms_url))));
    }

    public static void openFeedback() {
        Context context = AppInitializer.application;
        Intent mail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, because
        // that context has no task of its own.
        context.startActivity(mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
