/*
 * Single-method callback that receives a BillingItem through onVerified.
 */
package app.ads;

public interface VerifyCallback {
    void onVerified(BillingItem item);
}
