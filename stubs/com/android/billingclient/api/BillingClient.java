// Stand-in for the Google Play Billing library: a store that sells only what a test adds and is paid only when a test allows it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers come later on the main looper, as from a service. The store is shared by every client:
 * products on sale and purchases not yet consumed.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean payNextPurchase;

    /** Test hook: the store starts selling this one-time product. */
    public static void addProductForTest(String productId, String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
        products.put(productId, new ProductDetails(productId, ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceCurrencyCode, priceAmountMicros)));
    }

    /** Test hook: the next purchase flow is paid instead of cancelled. */
    public static void completeNextPurchaseForTest() {
        payNextPurchase = true;
    }

    /** Test hook: the store sells nothing and holds no purchase again. */
    public static void resetForTest() {
        products.clear();
        purchases.clear();
        payNextPurchase = false;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, whereas the real builder uses it to reach the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Nothing to do: the stand-in never leaves a purchase pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always connects on the next main-looper turn and reports OK, unlike the real client, which
     * binds a service that can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /** Answers not yet delivered are dropped. */
    public void endConnection() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** The stand-in offers none of the optional features. */
    public BillingResult isFeatureSupported(String feature) {
        if (!connected) return disconnected();
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = checkQuery(params.productList.isEmpty());
        List<ProductDetails> found = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product asked : params.productList) {
                ProductDetails details = products.get(asked.productId);
                if (details != null && details.productType.equals(asked.productType)) found.add(details);
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(result, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = checkQuery(params.skusList.isEmpty());
        List<SkuDetails> found = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (String sku : params.skusList) {
                ProductDetails details = products.get(sku);
                if (details != null && details.productType.equals(params.type)) found.add(new SkuDetails(details));
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    /** Buys the first product of the flow; the result comes through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the activity is ignored; the outcome comes from
        // completeNextPurchaseForTest, not from a user.
        if (!connected) return disconnected();
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!products.containsKey(details.productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Not on sale: " + details.productId);
        }
        for (Purchase owned : purchases) {
            if (owned.productId.equals(details.productId)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Already owned: " + details.productId);
            }
        }
        if (payNextPurchase) {
            payNextPurchase = false;
            // The token is a random UUID and the time is the local clock, where the real ones come
            // from Google Play.
            Purchase purchase = new Purchase(details.productId, details.productType, UUID.randomUUID().toString(), System.currentTimeMillis());
            purchases.add(purchase);
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought));
        } else {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = connected ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        List<Purchase> found = new ArrayList<>();
        if (connected) {
            for (Purchase owned : purchases) {
                if (owned.productType.equals(params.productType)) found.add(owned);
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = connected
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token")
                : disconnected();
        if (connected) {
            for (Purchase owned : purchases) {
                if (owned.purchaseToken.equals(params.purchaseToken)) {
                    purchases.remove(owned);
                    result = new BillingResult(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        BillingResult answer = result;
        handler.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    private BillingResult checkQuery(boolean nothingAsked) {
        if (!connected) return disconnected();
        if (nothingAsked) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product id was given");
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }
}
