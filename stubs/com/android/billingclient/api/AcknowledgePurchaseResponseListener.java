/* Stand-in for Google Play Billing (com.android.billingclient): not served by the registries here. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
