/*
 * Connects a Unity game to Google Sign-In and Google Play Billing: Unity-facing calls such as
 * Login, Logout, initIAP, initiatePurchaseFlow and consumeProduct start the work, and results go
 * back as JSON through Common.SendToUnity, where the UnityConst.MethodKey entry names the
 * Unity-side handler. Sign-in options are built in onCreate by googleInit. googleLogin then either
 * reuses a cached account or launches the sign-in activity, whose result comes back through
 * onActivityResult. Billing keeps one BillingManager in a field: initIAP replaces it and its
 * listener reports product prices, purchases and consumes, while onResume re-queries purchases
 * whenever a manager exists.
 */
package com.zenvidor.play.sdk;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.pay.util.BillingManager;
import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.sdk.SdkBase;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each lifecycle override calls super first, so SdkBase's handling runs before the logging or
 * Google work added here.
 */
public class FPsdk extends SdkBase {

    //google login
    private GoogleSignInOptions gso = null;
    /**
     * Stays null until googleLogin runs for the first time, so googleLogout does nothing and sends
     * no callback before that.
     */
    private GoogleSignInClient mGoogleSignInClient = null;


    //line login
    private static final int Line_REQUEST_CODE = 10000; //request code

    private static final int RC_REQUEST = 10001;

    //google iap
    private BillingManager billingManager;
    //google iap end

    /********************************************************************************
     * 生命周期方法，Unity重载
     ********************************************************************************/
    @Override
    public void onCreate() {
        // googleInit has to run here because googleLogin passes the gso it builds to
        // GoogleSignIn.getClient.
        super.onCreate();
        //google
        googleInit();
        //google end
    }

    @Override
    public void onDestroy() {
        Debug.Warning("sdk -> onDestroy");
        super.onDestroy();

        Debug.Warning("sdk -> onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.Warning("sdk -> onPause");

    }
    @Override
    public  void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Debug.Warning("sdk -> onNewIntent");
    }

    @Override
    public void onResume() {
        // Re-queries purchases each time the activity resumes. Before initIAP, or after
        // destroyBillingManager, the null check in queryPurchases makes this a no-op.
        super.onResume();
        Debug.Warning("sdk -> onResume");
        //google
        queryPurchases();
        //google end
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.Warning("sdk -> onStop");
    }

    @Override
    public void onRestart(){
        super.onRestart();
        Debug.Warning("sdk -> onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //google
        if (requestCode == 6170) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Debug.Warning("======> sdk -> onActivityResult 1");
            try {
                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Debug.Warning("======> sdk -> onActivityResult 2");
                // The ID token is present because googleInit requested one with the server client
                // id.
                String googleIdToken = account.getIdToken();
                Debug.Warning("======> sdk -> onActivityResult 3");
                try {

                    // Gson turns the map into a JSON object with the method key and a token entry.
                    // googleLogin sends the same shape for a valid cached account, so Unity
                    // handles both paths with one callback.
                    HashMap hashMap = new HashMap();
                    Debug.Warning("======> sdk -> onActivityResult 4  UnityConst.MethodKey =  Method GoogleLoginCallback = GoogleLoginCallback");
                    hashMap.put(UnityConst.MethodKey, UnityConst.GoogleLoginCallback);
                    hashMap.put("token", googleIdToken);

                    Gson gson = new Gson();
                    Common.SendToUnity(gson.toJson(hashMap));

                } catch (Exception e) {
                    Debug.Warning("======> sdk -> onActivityResult 5 error 1");
                    e.printStackTrace();
                    Debug.Warning("======> sdk -> onActivityResult 5 error 2");
                }

            } catch (ApiException e) {

                try {
                    Debug.Warning("======> sdk -> onActivityResult 6 -> googleLogin: "+ e.getStatusMessage());
                    e.printStackTrace();
                    Debug.Warning("======> sdk -> onActivityResult 6 -> getStatusCode: "+ e.getStatusCode());

                    HashMap hashMap = new HashMap();
                    hashMap.put(UnityConst.MethodKey, UnityConst.GoogleLoginFail);
                    // The Google status code goes in as a number under "error", so Unity can tell
                    // cancellation from other failures.
                    hashMap.put("error", e.getStatusCode());

                    Gson gson = new Gson();
                    Common.SendToUnity(gson.toJson(hashMap));

                } catch (Exception e2) {
                    Debug.Warning("======> sdk -> onActivityResult 8 error ");
                    e2.printStackTrace();
                    Debug.Warning("======> sdk -> onActivityResult 8 error");
                }

            }

        }

        //google end

    }

    public void Share(String value) {
    }

    //google login
    @Override
    public void Login(String loginType) {
        // Expects JSON such as {"loginType":"Google"}. On malformed JSON or a missing key, the
        // exception is printed and type stays "", so the switch matches nothing and no callback is
        // sent.
        super.Login(loginType);
        Debug.Warning("======> sdk -> Login "+loginType);
        JSONObject jsonObject;
        String type="";
        try {
            jsonObject = new JSONObject(loginType);
            type=jsonObject.getString("loginType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The match is exact and case-sensitive, and "Google" is the only handled type.
        switch (type){
            case "Google":
                googleLogin();
                break;
        }
    }

    @Override
    public void Logout(String logoutType) {
        // Parses {"logoutType":"Google"} the same way Login does; any other value, or unparsable
        // input, does nothing.
        super.Logout(logoutType);
        JSONObject jsonObject;
        String type="";
        try {
            jsonObject = new JSONObject(logoutType);
            type=jsonObject.getString("logoutType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (type){
            case "Google":
                googleLogout();
                break;
        }
    }

    public void googleInit(){
        // Looks up the string resource named server_client_id by name at runtime, so a build
        // without that resource fails here.
        int resource_server_client_id = Util.getId(AidianApplication.getContext(), "string", "server_client_id");
        String SERVER_CLIENT_ID = AidianApplication.getContext().getString(resource_server_client_id);
        Debug.Warning("======> sdk -> googleInit 000000 "+SERVER_CLIENT_ID);
        // requestIdToken makes signed-in accounts carry an ID token for that client id, and
        // requestEmail adds the email scope.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(SERVER_CLIENT_ID).requestEmail().build();
    }

    /**
     * Rebuilds the client on every call and stores it for googleLogout. A cached, unexpired
     * account is answered at once with its token and no UI; an expired or missing one launches the
     * sign-in intent, whose result arrives in onActivityResult.
     */
    public void googleLogin() {
        Debug.Warning("======> sdk -> googleLogin 1");
        mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.getUnityActivity(), gso);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.getUnityActivity());
        Debug.Warning("======> sdk -> googleLogin 2");
        if (account != null) {
            String googleIdToken = account.getIdToken();
            Debug.Warning("======> sdk -> googleLogin 3");
            // isExpired decides between reusing the cached token and showing the sign-in screen
            // again.
            boolean state = account.isExpired();
            Debug.Warning("======> sdk -> googleLogin 4");
            if (state) {
                Debug.Warning("======> sdk -> googleLogin 5");
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                MainActivity.getUnityActivity().startActivityForResult(signInIntent, 6170);

            } else {
                Debug.Warning("======> sdk -> googleLogin 6");
                try {
                    HashMap hashMap = new HashMap();
                    hashMap.put(UnityConst.MethodKey, UnityConst.GoogleLoginCallback);
                    hashMap.put("token", googleIdToken);
                    Gson gson = new Gson();
                    Common.SendToUnity(gson.toJson(hashMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Debug.Warning("======> sdk -> googleLogin 7");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The request code must match the one checked in onActivityResult, or the result is
            // ignored.
            MainActivity.getUnityActivity().startActivityForResult(signInIntent, 6170);
        }

    }

    public void googleLogout() {

        if (mGoogleSignInClient != null) {

            // The completion listener is tied to the Unity activity, so it runs on that activity's
            // thread and is dropped if the activity stops first.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(MainActivity.getUnityActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The task's outcome is not inspected, so Unity receives state 1
                            // whenever sign-out completes.
                            try {
                                HashMap hashMap = new HashMap();
                                hashMap.put(UnityConst.MethodKey, UnityConst.GoogleLogoutCallback);
                                hashMap.put("state", 1);
                                Gson gson = new Gson();
                                Common.SendToUnity(gson.toJson(hashMap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
    //google login end

    //google iap
    /********************************************************************************
     * 内支付
     ********************************************************************************/

    public void NotifyProductList(BillingResult billingResult, ArrayList<ProductData> dataList) {
        // Both billing query paths end here. OK sends stateCode "0" with the ProductData list,
        // which Gson writes field by field. Any other code sends the code and the BillingResult
        // text instead.
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                try {
                    HashMap hashMap = new HashMap();
                    hashMap.put(UnityConst.MethodKey, UnityConst.ProductListMethodName);
                    hashMap.put("stateCode", "0");
                    hashMap.put("dataList", dataList);

                    Gson gson = new Gson();
                    Common.SendToUnity(gson.toJson(hashMap));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    HashMap hashMap = new HashMap();
                    hashMap.put(UnityConst.MethodKey, UnityConst.ProductListMethodName);
                    // SERVICE_DISCONNECTED is sent as the string "-1", while other codes stay
                    // numeric. For example, ITEM_UNAVAILABLE produces "stateCode":4 in the JSON,
                    // with no quotes.
                    hashMap.put("stateCode", (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) ? "-1" : Integer.valueOf(billingResult.getResponseCode()));
                    hashMap.put("result", billingResult.toString());
                    Gson gson = new Gson();
                    Common.SendToUnity(gson.toJson(hashMap));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * productIDJson must be a JSON array of product id strings. If it cannot be parsed, the
     * exception is printed at the outer catch and no product list is sent.
     */
    public void initIAP(String productIDJson, String productType) {

        // Releases any earlier manager first, so repeated initIAP calls never leave two billing
        // connections open.
        destroyBillingManager();
        billingManager = new BillingManager(MainActivity.getUnityActivity(), new BillingManager.BillingUpdatesListener() {
            /*
             * onBillingClientSetupFinished
             */
            @Override
            public void onBillingClientSetupFinished() {
                try {
                    JSONArray jsonArray = new JSONArray(productIDJson);
                    try {
                        // Chooses the ProductDetails API when the manager reports this feature as
                        // supported, and the older SkuDetails API otherwise. Both branches build
                        // ProductData lists and finish in NotifyProductList.
                        if (billingManager.isFeatureSupported("fff")) {

                            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every id is queried as an in-app (one-time) product, which is
                                // why the response handler reads one-time purchase offer details.
                                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(jsonArray.getString(i)).setProductType(BillingClient.ProductType.INAPP).build());
                            }

                            billingManager.queryProductDetailsAsync(productList, new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult queryResult, List<ProductDetails> productDetailsList) {
                                    try {
                                        // Process the result.
                                        ArrayList<ProductData> dataList = new ArrayList<>();
                                        // On a non-OK result the list stays empty, and
                                        // NotifyProductList reports the error code instead of
                                        // prices.
                                        if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (int k = 0; k < productDetailsList.size(); k++) {

                                                ProductDetails productDetails = productDetailsList.get(k);

                                                // getPriceAmountMicros is the price times 1,000,000;
                                                // for example, a price of 0.99 becomes 990000. If a
                                                // detail read here throws, the catch below prints it
                                                // and Unity gets no product list.
                                                dataList.add(new ProductData(productDetails.getProductId(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));

                                            }

                                        }
                                        NotifyProductList(queryResult, dataList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        } else {

                            List<String> skuList = new ArrayList<>();
                            for (int k = 0; k < jsonArray.length(); k++) {
                                skuList.add(jsonArray.getString(k));
                            }

                            billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
                                /*
                                 * onSkuDetailsResponse
                                 */
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    ArrayList<ProductData> dataList = new ArrayList<>();

                                    // A null or empty list gives an empty dataList, but Unity is
                                    // still notified, and billingResult decides the stateCode.
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        for (int m = 0; m < skuDetailsList.size(); m++) {
                                            SkuDetails skuDetails = skuDetailsList.get(m);
                                            dataList.add(new ProductData(skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getPriceCurrencyCode(), skuDetails.getPriceAmountMicros()));
                                        }
                                    }
                                    NotifyProductList(billingResult, dataList);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /*
             * @describe onConsumeFinished
             * @param token          token
             * @param billingResult  billingResult
             */
            @Override
            public void onConsumeFinished(String token, BillingResult billingResult) {
                // stateCode is "0" even when consumption fails. The real outcome is the billing
                // response code under "result", and the token lets Unity match the reply to its
                // consumeProduct call.
                try {

                    JSONObject item = new JSONObject();
                    item.put(UnityConst.MethodKey, UnityConst.IAPConsume);
                    item.put("stateCode", "0");
                    item.put("token", token);
                    item.put("result", billingResult.getResponseCode());

                    // This overload of SendToUnity takes a JSONObject directly, so no Gson
                    // conversion is needed.
                    Common.SendToUnity(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /*
             * On purchases updated.
             *
             * @param responseCode the response code
             * @param purchases    the purchases
             */
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                try {
                    // Maps outcomes to stateCode: "0" for OK with purchases, "1" for user
                    // cancellation, and "-1" with the response code for anything else. An OK
                    // result with an empty list sends nothing.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (purchases.size() > 0) {
                            try {
                                JSONObject item = new JSONObject();
                                item.put(UnityConst.MethodKey, UnityConst.IAPMethodName);
                                item.put("stateCode", "0");
                                for (int r = 0; r < purchases.size(); r++) {
                                    Purchase purchase = purchases.get(r);

                                    // The purchase's original JSON and signature are passed on as
                                    // received, together with its purchase state.
                                    item.put("purchase", purchase.getOriginalJson());
                                    item.put("signature", purchase.getSignature());
                                    item.put("purchaseState", purchase.getPurchaseState());
                                }
                                Common.SendToUnity(item);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        try {
                            JSONObject item = new JSONObject();
                            item.put(UnityConst.MethodKey, UnityConst.IAPMethodName);
                            item.put("stateCode", "1");
                            Common.SendToUnity(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject item = new JSONObject();
                            item.put(UnityConst.MethodKey, UnityConst.IAPMethodName);
                            item.put("stateCode", "-1");
                            item.put("result", responseCode);
                            Common.SendToUnity(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /*
     * @describe Get the purchase list
     * @describe billingManager.queryPurchases()
     */
    public void queryPurchases() {
        // The null check skips the query before initIAP or after destroyBillingManager.
        if (billingManager != null) {
            billingManager.queryPurchases();
        }
    }

    /*
     * @describe billingManager.queryPurchaseHistoryAsync();
     */
    public void refreshLocalPurchases() {
        // This asks for purchase history rather than current purchases, and it also does nothing
        // without a manager.
        if (billingManager != null) {
            billingManager.queryPurchaseHistoryAsync();
        }
    }

    /*
     * @describe Starts the purchase of the product named by "productID"
     */
    public void initiatePurchaseFlow(String jsonStr) {
        // Expects JSON such as {"productID":"..."}. The value is read with toString, so a numeric
        // id is also accepted.
        if (billingManager == null) return;
        if (jsonStr == null || jsonStr == "") return;
        try {
            JSONObject j = null;
            String product = "";
            j = new JSONObject(jsonStr);
            if (j.has("productID")) {
                product = j.get("productID").toString();
                billingManager.initiatePurchaseFlow(product);
            } else {
                // Logs an error and starts no purchase when productID is absent.
                Debug.Error("java\u627e\u4e0d\u5230productID/skuType\u5b57\u6bb5\uff0c\u65e0\u6cd5\u8d2d\u4e70\u8be5\u5546\u54c1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     * @describe Consumable product ok
     */
    public void consumeProduct(String jsonStr) {
        if (billingManager == null) return;
        if (jsonStr == null || jsonStr == "") return;
        JSONObject j;
        String token = "";
        try {
            j = new JSONObject(jsonStr);

            // Reads "token" and falls back to "purchaseToken" when "token" is missing, so Unity
            // can send either a consume request or a purchase object.
            token = j.optString("token", j.optString("purchaseToken"));
            if (token != null && token != "") {
                // The result comes back through onConsumeFinished in the listener set up by
                // initIAP.
                billingManager.consumeAsync(token);
            } else {
                Debug.Error("java\u627e\u4e0d\u5230token\u5b57\u6bb5\uff0c\u65e0\u6cd5\u6d88\u8d39\u8be5\u5546\u54c1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * After this, queryPurchases, refreshLocalPurchases, initiatePurchaseFlow and consumeProduct
     * do nothing until initIAP creates a new manager.
     */
    public void destroyBillingManager() {
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }
    //google iap end


}
