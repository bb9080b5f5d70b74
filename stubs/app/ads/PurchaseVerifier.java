/* Stand-in for the yifants purchase-verification SDK's server check (a receipt-verification service): it checks a receipt on the device. */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.yifants.sdk.purchase.GooglePurchase;

/**
 * Sends a purchase's receipt for verification and tells the listener how it ended: a receipt with
 * an order id and a purchase token verifies, one without either does not.
 */
public final class PurchaseVerifier {
    private static final PurchaseVerifier instance = new PurchaseVerifier();
    private VerifyListener listener;

    public interface VerifyListener {
        void onVerifyError(int code, GooglePurchase purchase);

        void onVerifyFinish(GooglePurchase purchase);
    }

    public static PurchaseVerifier getInstance() {
        return instance;
    }

    /**
     * Nothing to set up: receipts are checked here, on the device.
     */
    public void init(Context context) {
    }

    public void setVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void verifyPurchase(String productType, String productId, String formattedPrice, long priceMicros,
                               String currency, String orderId, String purchaseToken, long purchaseTime,
                               String developerPayload) {
        GooglePurchase purchase = new GooglePurchase(productId, orderId, purchaseToken);
        VerifyListener target = listener;
        MainThread.post(() -> {
            if (target == null) {
                return;
            }
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchaseToken)) {
                target.onVerifyError(1, purchase);
            } else {
                target.onVerifyFinish(purchase);
            }
        });
    }
}
