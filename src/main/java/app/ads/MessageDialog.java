/*
 * A ConfirmDialog with its title and negative button hidden, leaving the message and the positive
 * button, which closes it through BaseDialog. setMessage and setButtonText only pass through to
 * the inherited setters.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import learn.to.draw.glow.animal.R;

/**
 * A message and one button that closes it.
 */
public class MessageDialog extends ConfirmDialog {
    public MessageDialog(Context context) {
        super(context);
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        findViewById(R.id.dialog_negative).setVisibility(View.GONE);
    }

    public void setMessage(@StringRes int message) {
        setMessageRes(message);
    }

    public void setButtonText(@StringRes int text) {
        setPositiveRes(text);
    }
}
