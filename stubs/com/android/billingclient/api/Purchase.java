// Stand-in for the Google Play Billing library: a paid purchase that is not yet consumed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private static final int PURCHASED = 1;

    final String productId;
    final String productType;
    final String purchaseToken;
    private final long purchaseTime;

    Purchase(String productId, String productType, String purchaseToken, long purchaseTime) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    /**
     * Only four fields go into this JSON; the real original JSON from Google Play also carries
     * order id, package name and more.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("purchaseTime", purchaseTime).put("purchaseState", PURCHASED).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }

    /** Every purchase the stand-in holds is paid. */
    public int getPurchaseState() {
        return PURCHASED;
    }
}
