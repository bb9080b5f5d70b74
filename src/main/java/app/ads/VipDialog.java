/*
 * Adapts the purchase dialog for VIP. The builder sets the VIP title on construction, and setGroup
 * shows the logo and name views filled with the group's logo, colour and name. setListener maps
 * the two-method Listener onto PurchaseDialog's confirm and cancel listener.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import learn.to.draw.glow.animal.R;

/**
 * Offers VIP for a locked painting, showing the painting's group: its logo, colour and name.
 */
public class VipDialog {
    public interface Listener {
        void onCancel();

        void onBuy();
    }

    public static class Builder extends PurchaseDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.vip_title);
        }

        public Builder setGroup(String logo, int color, String name) {
            ImageView logoView = dialog.findViewById(R.id.dialog_logo);
            logoView.setVisibility(View.VISIBLE);
            // The group colour goes to the logo load as well as to the name text below.
            ImageLoader.getInstance().load(logo, logoView, 0, 0, 3, color);
            TextView nameView = dialog.findViewById(R.id.dialog_name);
            nameView.setText(name);
            nameView.setTextColor(color);
            nameView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setListener(Listener listener) {
            // Confirm calls onBuy and cancel calls onCancel. The given Listener is captured here
            // and only called when a button fires.
            setListener(new PurchaseDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    listener.onBuy();
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
            return this;
        }
    }
}
