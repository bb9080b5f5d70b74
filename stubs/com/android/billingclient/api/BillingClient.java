/*
 * Stand-in for Google Play Billing (com.android.billingclient): not served by the registries here.
 * It plays the Play store of this device: it connects, answers product queries from the store's
 * listing (listing.json beside it), keeps the account's purchases and history (empty at first),
 * acknowledges and consumes, and answers on the main thread as Play does. It never charges anyone:
 * a purchase flow ends with USER_CANCELED unless a test completes it (completePendingPurchase).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, JSONObject> listing = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static BillingClient pendingClient;
    private static BillingFlowParams pendingFlow;
    private static int orders;

    static {
        readListing();
    }

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here, where Play Billing's build throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    /**
     * Setup here always finishes with OK; Play Billing can report errors such as
     * BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        main.post(() -> {
            ready = true;
            clients.add(this);
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature is reported supported and the argument is not read; Play Billing answers
     * FEATURE_NOT_SUPPORTED for features the store lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /**
     * No payment sheet is shown and the activity is not used.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.products.get(0).productDetails.getProductId();
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        pendingClient = this;
        pendingFlow = params;
        // the buyer leaves the payment sheet unpaid unless a test completes the purchase first
        main.post(() -> {
            if (pendingFlow == params) {
                pendingFlow = null;
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Answers even when the client is not connected, where Play Billing answers
     * SERVICE_DISCONNECTED; the other queries, consume and acknowledge here do the same.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        for (PurchaseHistoryRecord record : history) {
            if (record.productType.equals(params.productType)) {
                found.add(record);
            }
        }
        main.post(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            JSONObject listed = listing.get(product.productId);
            if (listed != null && listed.optString("productType").equals(product.productType)) {
                found.add(new ProductDetails(product.productId, product.productType, new ProductDetails.PricingPhase(
                        listed.optString("formattedPrice"), listed.optLong("priceAmountMicros"),
                        listed.optString("priceCurrencyCode"))));
            }
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase purchase = ownedWithToken(params.purchaseToken);
        owned.remove(purchase);
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = ownedWithToken(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }

    private static Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase newPurchase(String productId, String productType) {
        orders++;
        Purchase purchase = new Purchase(Collections.singletonList(productId), productType, 1,
                "GPA.0000-" + orders, "token-" + orders + "-" + productId, System.currentTimeMillis());
        owned.add(purchase);
        history.add(purchase);
        return purchase;
    }

    /** The products the store sells, by id, as listing.json gives them. */
    private static void readListing() {
        listing.clear();
        try (InputStream in = BillingClient.class.getResourceAsStream("listing.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                listing.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("listing.json", e);
        }
    }

    /** A test's call: the buyer pays for the flow that is open; null when none is. */
    public static Purchase completePendingPurchase() {
        if (pendingFlow == null) {
            return null;
        }
        ProductDetails details = pendingFlow.products.get(0).productDetails;
        pendingFlow = null;
        Purchase purchase = newPurchase(details.getProductId(), details.getProductType());
        BillingClient client = pendingClient;
        main.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(purchase)));
        return purchase;
    }

    /** A test's call: the account owns this product from an earlier session (acknowledged). */
    public static Purchase addOwnedPurchase(String productId, String productType) {
        Purchase purchase = newPurchase(productId, productType);
        purchase.acknowledged = true;
        return purchase;
    }

    /** A test's call: Play's service drops every connection. */
    public static void disconnectService() {
        for (BillingClient client : clients) {
            client.ready = false;
            client.stateListener.onBillingServiceDisconnected();
        }
        clients.clear();
    }

    /** A test's call: the store as on a new device, its listing and no purchases. */
    public static void resetStore() {
        readListing();
        owned.clear();
        history.clear();
        clients.clear();
        pendingFlow = null;
        pendingClient = null;
    }
}
