package com.draratix.android.sdk.bidding

/**
 * A Bidding Controller for interfacing with JavaScript bidding
 *
 * @param a The JavaScript engine that runs the bidding controller calls
 */
class d(val a: com.draratix.android.sdk.core.js.a) : a {

    override fun a(placementName: String, bidResponseData: String): Boolean {
        // Both arguments are escaped so quotes, backslashes or line breaks in them cannot end the
        // JavaScript string literal early.
        return a.a(
            "HYPRBiddingController.loadBid('${escapeJs(placementName)}', '${escapeJs(bidResponseData)}');"
        ) as Boolean
    }

    override fun l(): String {
        // The cast throws if the engine does not return a string.
        return a.a(
            "HYPRBiddingController.getSessionToken();"
        ) as String
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private fun escapeJs(value: String): String =
        value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
}
