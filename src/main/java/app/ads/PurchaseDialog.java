/*
 * Builds the purchase dialog over the dialog_purchase layout. setPrices shows one of up to four
 * price strings, and setListener takes the confirm and cancel callbacks. The builder's own button
 * listener sends the positive id to onConfirm and the negative id to onCancel, after BaseDialog
 * has already closed the dialog for both.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import learn.to.draw.glow.animal.R;

/**
 * Offers the no-ads purchase: its price when billing knows one, buy and cancel.
 */
public class PurchaseDialog {
    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    public static class Builder extends BaseDialog.Builder {
        private OnActionListener listener;

        public Builder(Activity activity) {
            super(activity, R.layout.dialog_purchase);
            // The field is read at click time, so setListener may be called after the constructor.
            // Until it is, taps only close the dialog.
            dialog.setOnButtonClickListener(id -> {
                if (listener != null && id == R.id.dialog_positive) {
                    listener.onConfirm();
                } else if (listener != null && id == R.id.dialog_negative) {
                    listener.onCancel();
                }
            });
        }

        /**
         * Up to four price options; the dialog shows the one the option picks, or no price.
         */
        public Builder setPrices(String price, String price2, String price3, String price4, int option) {
            String[] prices = {price, price2, price3, price4};
            // For example, option 1 shows price2. An option outside 0 to 3, or a null string in
            // the chosen slot, hides the price view.
            String shown = option >= 0 && option < prices.length ? prices[option] : null;
            TextView priceView = dialog.findViewById(R.id.dialog_price);
            priceView.setText(shown);
            priceView.setVisibility(shown == null ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnActionListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
