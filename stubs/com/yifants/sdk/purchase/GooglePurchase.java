/* Stand-in for the yifants purchase-verification SDK: the receipt of one Google Play purchase. */
package com.yifants.sdk.purchase;

public class GooglePurchase {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    public GooglePurchase(String productId, String orderId, String purchaseToken) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "GooglePurchase{productId=" + productId + ", orderId=" + orderId + ", token=" + purchaseToken + "}";
    }
}
