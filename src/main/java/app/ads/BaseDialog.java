/*
 * A dialog without a title, built from a layout resource. Once the content is set, it walks the
 * whole view tree and becomes the click listener of every clickable view that has an id. onClick
 * closes the dialog for the positive and negative ids, then passes the id to the one
 * OnButtonClickListener, if set. Builder adapts this for a DialogInterface.OnClickListener.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import learn.to.draw.glow.animal.R;

/**
 * A dialog of the app's own layout whose buttons (its clickable views) report their view id.
 * The positive and negative buttons also close it.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    public interface OnButtonClickListener {
        void onButtonClick(int viewId);
    }

    private OnButtonClickListener listener;

    public BaseDialog(Context context, @LayoutRes int layout) {
        super(context);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // The walk runs once, here, so views added to the layout later get no listener.
        listenToButtons(getWindow().getDecorView());
    }

    private void listenToButtons(View view) {
        // Views without an id are skipped, because the id is the only thing the listener receives.
        if (view.isClickable() && view.getId() != View.NO_ID) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listenToButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setPositiveRes(@StringRes int text) {
        ((TextView) findViewById(R.id.dialog_positive)).setText(text);
    }

    public void setNegativeRes(@StringRes int text) {
        ((TextView) findViewById(R.id.dialog_negative)).setText(text);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, so a listener that opens another dialog does so after this one is
        // closed.
        if (view.getId() == R.id.dialog_positive || view.getId() == R.id.dialog_negative) {
            dismiss();
        }
        if (listener != null) {
            listener.onButtonClick(view.getId());
        }
    }

    /**
     * Builds a dialog of a layout whose listener hears the tapped button's view id as which.
     */
    public static class Builder {
        protected final BaseDialog dialog;

        public Builder(Context context, @LayoutRes int layout) {
            dialog = new BaseDialog(context, layout);
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            // The DialogInterface listener's which argument gets the tapped view's id, not a
            // BUTTON_POSITIVE or BUTTON_NEGATIVE constant.
            dialog.setOnButtonClickListener(id -> listener.onClick(dialog, id));
            return this;
        }

        public void show() {
            dialog.show();
        }
    }
}
