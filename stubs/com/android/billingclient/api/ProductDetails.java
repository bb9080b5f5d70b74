/* Stand-in for Google Play Billing (com.android.billingclient): not served by the registries here. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A product as the store lists it, with its one offer at the listed price. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, PricingPhase price) {
        this.productId = productId;
        this.productType = productType;
        // Offer tokens here are fixed, "offer-" followed by the product id, where Play gives each
        // offer a token of its own.
        String offerToken = "offer-" + productId;
        boolean inapp = BillingClient.ProductType.INAPP.equals(productType);
        oneTimeOffer = inapp ? new OneTimePurchaseOfferDetails(price, offerToken) : null;
        // Each subscription here has exactly one offer with one pricing phase at the listed price;
        // Play can list several offers and phases for a product.
        subscriptionOffers = inapp ? null : Collections.singletonList(new SubscriptionOfferDetails(price, offerToken));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends PricingPhase {
        private final String offerToken;

        OneTimePurchaseOfferDetails(PricingPhase price, String offerToken) {
            super(price.getFormattedPrice(), price.getPriceAmountMicros(), price.getPriceCurrencyCode());
            this.offerToken = offerToken;
        }

        /** The offer's token, which a purchase flow for it names. */
        public String d() {
            return offerToken;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final PricingPhases phases;
        private final String offerToken;

        SubscriptionOfferDetails(PricingPhase basePrice, String offerToken) {
            this.phases = new PricingPhases(Collections.singletonList(basePrice));
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        /** The base plan's offer: no offer id. */
        public String getOfferId() {
            return null;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }
}
