/*
 * A billing price. Its amount is in micros, so BillingItem.price turns 1990000 into 1.99.
 */
package app.ads

class PriceInfo(val type: String, val formattedPrice: String, val priceAmountMicros: Long, val currencyCode: String)
