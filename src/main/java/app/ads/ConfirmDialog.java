/*
 * A BaseDialog over the dialog_confirm layout that adds setters for its title and message from
 * string resources. Its buttons close it and report their ids through BaseDialog. MessageDialog
 * builds on it.
 */
package app.ads;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.StringRes;

import learn.to.draw.glow.animal.R;

/**
 * A question with a yes and a no button.
 */
public class ConfirmDialog extends BaseDialog {
    public ConfirmDialog(Context context) {
        super(context, R.layout.dialog_confirm);
    }

    public void setTitleRes(@StringRes int title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    public void setMessageRes(@StringRes int message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }
}
