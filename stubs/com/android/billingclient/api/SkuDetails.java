// Stand-in for the Google Play Billing library: a product on sale, seen through the older sku query.
package com.android.billingclient.api;

public class SkuDetails {
    private final ProductDetails details;

    SkuDetails(ProductDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getProductId();
    }

    /**
     * Reads only the one-time offer; the library's SkuDetails also gives subscription prices.
     */
    public String getPrice() {
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public String getPriceCurrencyCode() {
        return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }

    public long getPriceAmountMicros() {
        return details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }
}
