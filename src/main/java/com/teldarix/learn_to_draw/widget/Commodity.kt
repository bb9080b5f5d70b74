package com.teldarix.learn_to_draw.widget

import app.ads.BillingItem

/** What the app sells. */
enum class Commodity(val commodityInfo: BillingItem) {
    /** No ads and every painting unlocked: bought once, kept for good. */
    VIP(BillingItem("learn_to_draw_vip", "inapp", isConsumable = false, isNoAd = true, defaultPrice = 4.99));

    companion object {
        /**
         * Every commodity's billing item, in declaration order.
         */
        fun getAll(): Array<BillingItem> = values().map { it.commodityInfo }.toTypedArray()
    }
}
