/* Stand-in for the yifants purchase-verification SDK (a receipt-verification service): its settings, which nothing here reads. */
package com.yifants.sdk.purchase;

public final class GIAPConfig {
    public static void setDebugAble(boolean debugAble) {
    }

    /** How many times a receipt is sent for verification at most. */
    public static void setMaxVerifyTime(int maxVerifyTime) {
    }
}
