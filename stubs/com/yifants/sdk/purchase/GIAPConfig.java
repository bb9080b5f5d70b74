/* Stand-in for the yifants purchase-verification SDK (a receipt-verification service): settings only. */
package com.yifants.sdk.purchase;

public final class GIAPConfig {
    static boolean debugAble;
    static int maxVerifyTime;

    public static void setDebugAble(boolean debugAble) {
        GIAPConfig.debugAble = debugAble;
    }

    /** How many times a receipt is sent for verification at most. */
    public static void setMaxVerifyTime(int maxVerifyTime) {
        GIAPConfig.maxVerifyTime = maxVerifyTime;
    }
}
