package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

import learn.to.draw.glow.animal.R;

/**
 * The settings rows; the listener hears the tapped row's view id as which.
 */
public class SettingsDialog {
    public static class Builder extends BaseDialog.Builder {
        public Builder(Activity activity) {
            super(activity, R.layout.dialog_settings);
        }

        /**
         * Same listener as setOnClickListener, but returns this Builder type so calls chain
         * without a cast.
         */
        public Builder setOnItemClickListener(DialogInterface.OnClickListener listener) {
            setOnClickListener(listener);
            return this;
        }
    }
}
