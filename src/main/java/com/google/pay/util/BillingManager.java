/*
 * Wraps a Play Billing client bound to one activity. The constructor starts the connection, and
 * the listener hears when setup succeeds; callers then query products, start purchases and consume
 * tokens. Every purchase outcome arrives through the same onPurchasesUpdated callback, whether it
 * is a new purchase, a query of owned items or a failure before the purchase screen, so the
 * listener must accept a null list. destroy ends the connection for good.
 */
package com.google.pay.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one connection to Play billing. Purchase and consume results go to the
 * BillingUpdatesListener; product queries answer the listener passed with them.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Implemented by the caller. onPurchasesUpdated receives a BillingResponseCode value and a
     * list that may be null.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult billingResult);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * One client for the manager's whole lifetime, built with this object as its purchase
     * listener.
     */
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The billing library refuses to build a client unless pending purchases are enabled.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // A setup that fails leaves the listener uncalled.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Called by the billing library when a purchase flow ends. purchases may be null, for
        // example after the user cancels.
        mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    public boolean isFeatureSupported(String feature) {
        // A synchronous check. Any code other than OK, including a disconnected client, counts as
        // unsupported.
        return mBillingClient.isFeatureSupported(feature).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> productList, ProductDetailsResponseListener listener) {
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), listener);
    }

    /**
     * Uses the older SKU query next to the product-details one. Results go to the given listener,
     * not to the update listener.
     */
    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener);
    }

    public void queryPurchases() {
        // Only one-time products are queried, so subscriptions never appear here.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Owned purchases come back through the same callback as new ones, so the listener
                // can't tell them apart by callback alone.
                mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
            }
        });
    }

    /** Reports the purchases the store still holds, as queryPurchases does. */
    public void queryPurchaseHistoryAsync() {
        queryPurchases();
    }

    /** Looks up the one-time product, then opens its purchase. A failure before the flow opens is reported as an update. */
    public void initiatePurchaseFlow(String productId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // A one-element list; the id is looked up only as an in-app product, never as a
        // subscription.
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        queryProductDetailsAsync(productList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), null);
                    return;
                }
                // An OK answer with an empty list means the store doesn't know the id, and this is
                // reported as ITEM_UNAVAILABLE.
                if (productDetailsList.isEmpty()) {
                    mBillingUpdatesListener.onPurchasesUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
                    return;
                }
                List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                // Only the first match is used; a one-time product needs no offer token.
                paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetailsList.get(0)).build());
                BillingResult launchResult = mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build());
                // A successful launch only opens the purchase screen. The result arrives later
                // through onPurchasesUpdated.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mBillingUpdatesListener.onPurchasesUpdated(launchResult.getResponseCode(), null);
                }
            }
        });
    }

    public void consumeAsync(String purchaseToken) {
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // The token the library reports is passed on with the result, so the listener can
                // match it to the purchase it consumed.
                mBillingUpdatesListener.onConsumeFinished(token, billingResult);
            }
        });
    }

    public void destroy() {
        // Closes the connection; this client can't be connected again afterwards.
        mBillingClient.endConnection();
    }
}
