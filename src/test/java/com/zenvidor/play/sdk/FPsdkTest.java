/*
 * Drives the FPsdk instance that MainActivity exposes, with the sign-in and billing classes it
 * calls replaced by test versions, and reads each answer from the last
 * SDKMgr.AndroidNotifyHandle(json) message. Each test resets the static test state first, since it
 * outlives a single activity, and then builds MainActivity. Billing answers are posted to the main
 * looper, so idle() must run before a result is read. Counting the entries logged under
 * UnityPlayer.TAG before and after a step shows how many messages that step sent.
 */
package com.zenvidor.play.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.MainActivityTest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class FPsdkTest {
    /**
     * Request strings: GOOGLE chooses the Google login path, and BUY_COINS names the one product
     * the tests put on sale.
     */
    private static final String GOOGLE = "{\"loginType\":\"Google\"}";
    private static final String BUY_COINS = "{\"productID\":\"coins_100\"}";

    /** The JSON of the last SDKMgr.AndroidNotifyHandle(json) message. */
    private static JSONObject last() throws JSONException {
        String msg = MainActivityTest.last();
        // Cuts the prefix off the front and the closing parenthesis off the end, leaving only the
        // JSON argument.
        return new JSONObject(msg.substring("SDKMgr.AndroidNotifyHandle(".length(), msg.length() - 1));
    }

    private static void idle() {
        // Runs every main-looper task due now, which delivers posted billing answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that Login opened the sign-in screen for 6170 and answers it with this result. */
    private static void signIn(Activity activity, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6170, started.requestCode);
        assertEquals("000000000000-placeholder.apps.googleusercontent.com", started.intent.getStringExtra("serverClientId"));
        // A null result is answered as RESULT_CANCELED with no data; anything else is answered as
        // RESULT_OK carrying that intent.
        shadowOf(activity).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** Sign-in result (failure, success), cached account (expired, valid), logout. */
    @Test
    public void googleLoginAndLogout() throws Exception {
        GoogleSignIn.resetForTest();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FPsdk sdk = MainActivity.getSdk();

        sdk.Login(GOOGLE);
        signIn(activity, null);
        assertEquals("GoogleLoginFail", last().getString("Method"));
        assertEquals(12501, last().getInt("error"));

        sdk.Login(GOOGLE);
        // The second argument is read as the account's expiry: 0 makes this account stale by the
        // next Login, while Long.MAX_VALUE below never runs out.
        signIn(activity, GoogleSignIn.signInResultForTest("old-token", 0));
        assertEquals("GoogleLoginCallback", last().getString("Method"));
        assertEquals("old-token", last().getString("token"));

        sdk.Login(GOOGLE); // the cached account has expired: sign in again
        signIn(activity, GoogleSignIn.signInResultForTest("id-token", Long.MAX_VALUE));
        // Counted here so the next Login can be shown to send exactly one message without opening
        // the sign-in screen.
        int sent = MainActivityTest.logs(UnityPlayer.TAG).size();
        sdk.Login(GOOGLE); // valid cached account: its token at once
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(sent + 1, MainActivityTest.logs(UnityPlayer.TAG).size());
        assertEquals("GoogleLoginCallback", last().getString("Method"));
        assertEquals("id-token", last().getString("token"));

        sdk.Logout("{\"logoutType\":\"Google\"}");
        assertEquals("GoogleLogoutCallback", last().getString("Method"));
        assertEquals(1, last().getInt("state"));
    }

    /** initIAP lists the products on sale; an empty id list gives the store's error code. */
    @Test
    public void productList() throws Exception {
        // The billing store is static and shared by every client, so it is emptied and stocked
        // again for each test.
        BillingClient.resetForTest();
        BillingClient.addProductForTest("coins_100", "$0.99", "USD", 990000);
        Robolectric.buildActivity(MainActivity.class).setup();
        FPsdk sdk = MainActivity.getSdk();

        // Of the two ids only coins_100 is on sale; the store silently leaves gems out, so the
        // list holds one entry.
        sdk.initIAP("[\"coins_100\",\"gems\"]", "inapp");
        idle();
        assertEquals("ProductList", last().getString("Method"));
        assertEquals("0", last().getString("stateCode"));
        JSONArray list = last().getJSONArray("dataList");
        assertEquals(1, list.length());
        // An exact string comparison, so key order and the micros sent as the number 990000 both
        // matter.
        assertEquals("{\"id\":\"coins_100\",\"price\":\"$0.99\",\"priceCurrencyCode\":\"USD\",\"priceAmountMicros\":990000}", list.getString(0));

        sdk.initIAP("[]", "inapp");
        idle();
        // With no ids the store answers DEVELOPER_ERROR; this assertEquals compares boxed objects,
        // so stateCode must be the integer 5 here, unlike the string "0" on success.
        assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR, last().get("stateCode"));
    }

    /** Unknown product (-1), unpaid (1), paid (0), reported on resume and refresh, consumed, gone; nothing after destroy. */
    @Test
    public void purchaseAndConsume() throws Exception {
        BillingClient.resetForTest();
        BillingClient.addProductForTest("coins_100", "$0.99", "USD", 990000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FPsdk sdk = MainActivity.getSdk();
        // initIAP runs first so coins_100 is among the product details FPsdk has loaded before any
        // purchase.
        sdk.initIAP("[\"coins_100\"]", "inapp");
        idle();

        sdk.initiatePurchaseFlow("{\"productID\":\"gems\"}");
        idle();
        // gems is not on sale: stateCode "-1" with result 4, the store's ITEM_UNAVAILABLE.
        assertEquals("{\"Method\":\"IAP\",\"stateCode\":\"-1\",\"result\":4}", last().toString());
        sdk.initiatePurchaseFlow(BUY_COINS);
        idle();
        // Without completeNextPurchaseForTest the store cancels the flow, and stateCode "1" is
        // expected.
        assertEquals("{\"Method\":\"IAP\",\"stateCode\":\"1\"}", last().toString());

        // Only the next flow is paid; the store clears the flag once it is used.
        BillingClient.completeNextPurchaseForTest();
        sdk.initiatePurchaseFlow(BUY_COINS);
        idle();
        JSONObject paid = last();
        assertEquals("0", paid.getString("stateCode"));
        JSONObject purchase = new JSONObject(paid.getString("purchase"));
        assertEquals("coins_100", purchase.getString("productId"));

        int sent = MainActivityTest.logs(UnityPlayer.TAG).size();
        // A pause and resume plus a refresh must each resend the held purchase: two new messages,
        // the first equal to the one logged just before.
        controller.pause().resume();
        sdk.refreshLocalPurchases();
        idle();
        assertEquals(sent + 2, MainActivityTest.logs(UnityPlayer.TAG).size());
        assertEquals(MainActivityTest.logs(UnityPlayer.TAG).get(sent - 1), MainActivityTest.logs(UnityPlayer.TAG).get(sent));
        assertEquals(paid.toString(), last().toString());

        String token = purchase.getString("purchaseToken");
        // Consuming by the token removes the purchase from the shared store, so the later refresh
        // finds nothing.
        sdk.consumeProduct("{\"purchaseToken\":\"" + token + "\"}");
        idle();
        assertEquals("{\"Method\":\"IAPConsume\",\"stateCode\":\"0\",\"token\":\"" + token + "\",\"result\":0}", last().toString());

        sent = MainActivityTest.logs(UnityPlayer.TAG).size();
        sdk.refreshLocalPurchases(); // the store holds no purchase now
        idle();
        // idle() comes only after destroyBillingManager, so the refresh's queued answer meets a
        // destroyed manager; neither it nor the purchase attempt may add a message.
        sdk.destroyBillingManager();
        sdk.initiatePurchaseFlow(BUY_COINS);
        idle();
        assertEquals(sent, MainActivityTest.logs(UnityPlayer.TAG).size());
    }
}
