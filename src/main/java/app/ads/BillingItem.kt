package app.ads

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * A product the app sells and what billing learned of it: the store's details and price, the
 * offer tokens a purchase names, and whether it is owned.
 */
class BillingItem(
    val productId: String,
    val productType: String,
    val isConsumable: Boolean,
    val isNoAd: Boolean,
    val defaultPrice: Double,
    val isGiftPack: Boolean = false,
    val hasTrial: Boolean = false
) {
    /**
     * False for any other type, such as "subs".
     */
    val isInapp: Boolean get() = productType == "inapp"
    var hasPurchased = false
    var isOwned = false
    var productDetails: ProductDetails? = null
    var offerToken: String? = null
    var offerTokens: MutableMap<String, String>? = null
    var offerPrices: MutableMap<String, PriceInfo>? = null
    var priceInfo: PriceInfo? = null
    var orderId: String? = null

    /**
     * Built again on each read, from productId and productType.
     */
    val productParams: QueryProductDetailsParams.Product
        get() = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()

    /** The store's price once billing knows it, else the default price. */
    val price: Double get() = priceInfo?.let { it.priceAmountMicros / 1_000_000.0 } ?: defaultPrice

    val productIds: List<String> get() = listOf(productId)
}
