// Stand-in for the Google Play Billing library: the response code of a billing call.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    /**
     * Read only by toString here; the real class also offers getDebugMessage.
     */
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }
}
