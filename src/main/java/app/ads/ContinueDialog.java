package app.ads;

import android.content.Context;

import learn.to.draw.glow.animal.R;

/**
 * Continue a saved painting or start it again; the listener hears continue_ or renew as which.
 */
public class ContinueDialog {
    public static class Builder extends BaseDialog.Builder {
        public Builder(Context context) {
            // Only the layout differs; the button wiring and which come from BaseDialog.Builder.
            super(context, R.layout.dialog_continue);
        }
    }
}
