/* Stand-in for Google Play Billing (com.android.billingclient): not served by the registries here. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Purchase extends this here; in Play Billing they are separate classes.
 */
public class PurchaseHistoryRecord {
    final List<String> products;
    final String productType;

    PurchaseHistoryRecord(List<String> products, String productType) {
        this.products = products;
        this.productType = productType;
    }

    public List<String> getProducts() {
        return products;
    }
}
