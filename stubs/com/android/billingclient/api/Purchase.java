/* Stand-in for Google Play Billing (com.android.billingclient): not served by the registries here. */
package com.android.billingclient.api;

import java.util.List;

/** One purchase of the store's account; the product ids it covers, its state and tokens. */
public final class Purchase extends PurchaseHistoryRecord {
    private final int purchaseState;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    /**
     * Acknowledging sets this on objects already handed out; Play Billing's Purchase never
     * changes.
     */
    boolean acknowledged;

    Purchase(List<String> products, String productType, int purchaseState, String orderId,
             String purchaseToken, long purchaseTime) {
        super(products, productType);
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    /** 1 purchased, 2 pending. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
