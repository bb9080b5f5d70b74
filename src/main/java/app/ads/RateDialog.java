package app.ads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import learn.to.draw.glow.animal.R;

/**
 * Asks for a rating of one to five stars; five stars also open the app's store page.
 */
public class RateDialog extends Dialog {
    private static final int[] STARS = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};

    public interface OnRateListener {
        void onRate(int stars);
    }

    /**
     * Package-private: made through Builder.create.
     */
    RateDialog(Context context, boolean cancelable, OnRateListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        // With false, neither the back key nor a tap outside closes it.
        setCancelable(cancelable);
        for (int i = 0; i < STARS.length; i++) {
            // A fresh final local each pass, so each star's listener keeps its own count.
            int stars = i + 1;
            findViewById(STARS[i]).setOnClickListener(v -> rate(stars, listener));
        }
    }

    private void rate(int stars, OnRateListener listener) {
        // The listener hears the stars before the dialog closes.
        listener.onRate(stars);
        dismiss();
        // Only the fifth star opens the store page.
        if (stars == STARS.length) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName())));
            } catch (ActivityNotFoundException noStore) {
                // no store on this device: the rating stays with the app
            }
        }
    }

    public static class Builder {
        private Context context;
        private boolean cancelable = true;

        /**
         * The look of the dialog; this app has one.
         */
        public Builder setMode(int mode) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The dialog's context; the app's key with a rating service, which this app has none of.
         */
        public Builder setAppKey(Context context, String appKey, boolean debug) {
            this.context = context;
            return this;
        }

        public RateDialog create(OnRateListener listener) {
            // Needs setAppKey first, since that is what supplies the context. cancelable defaults
            // to true.
            return new RateDialog(context, cancelable, listener);
        }
    }
}
