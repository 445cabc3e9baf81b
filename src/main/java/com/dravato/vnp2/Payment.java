/*
 * Runs in-app purchases through Google Play Billing together with the app's order web service.
 * purchaseEditionId asks the order service for an orderId and a Play product id, keeps them and
 * the caller's callback in the tmp fields, and calls pay to launch the Play flow. Play reports
 * back to the listener built in setup, which records each purchase in a cached pendingPayments
 * list, has the service verify it, and consumes it once verified. setup creates billingClient, and
 * after connecting it replays still-owned purchases that have a pending record.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import manage.ApiUtils;
import manage.CacheData;
import manage.Utility;
import manage.connection.ClientRest;
import manage.connection.NSURLConnection;
import manage.network.NetworkChangeReceiver;

import org.apache.commons.lang3.StringUtils;

/**
 * Used through the single shared instance. The tmp fields and isPaying describe one purchase at a
 * time, and clean resets them together.
 */
public class Payment {

    public static final Payment shared = new Payment();

    private BillingClient billingClient;

    private String tmpOrderId = null;
    private String tmpAndroidProductId = null;
    Consumer<Boolean> tmpCbResponse = null;

    private boolean isPaying = false;

    /**
     * Handles a purchase Play has just reported. It verifies against tmpOrderId, the order created
     * by the current purchaseEditionId call, and removes the pending record whatever the outcome.
     * Only a verified purchase is consumed, after which the stored callback receives true and the
     * tmp state is cleared.
     */
    void handlePurchase(Purchase purchase) {

        Utility.Log("Purchase handle " + purchase.getOrderId() + " - " + purchase.getPurchaseToken());

        // VERIFY PURCHASE

        verify(Utility.mainActivity, tmpOrderId, purchase.getPurchaseToken(), result -> {

            // remove from pending list
            removePendingPayment(purchase.getOrderId());

            if (result) {

                // CONSUME LIST

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Any consume response, whatever its code, reports true to the stored
                        // callback.
                        if (tmpCbResponse != null) {
                            tmpCbResponse.accept(true);
                        }
                        clean();
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * Setting isPaying to false lets the guard in purchaseEditionId pass again. Clearing the tmp
     * fields stops a later Play update from being tied to this order.
     */
    void clean() {
        this.tmpAndroidProductId = null;
        this.tmpOrderId = null;
        this.tmpCbResponse = null;
        this.isPaying = false;
    }

    /**
     * Replays a purchase found at startup, and only if it has a pending record. Verification uses
     * the orderId saved in that record, because the tmp fields are empty after a restart. The
     * purchase is consumed once the verification callback runs, whatever its result, and the
     * pending record is kept.
     */
    void consumePurchase(Purchase purchase) {

        Utility.Log("Purchase handle " + purchase.getOrderId() + " - " + purchase.getPurchaseToken());

        Map purchaseRestored = getPendingPaymentById(purchase.getOrderId());

        if (purchaseRestored == null) {
            return;
        }

        // VERIFY PURCHASE

        verify(Utility.mainActivity, ApiUtils.getString(purchaseRestored.get("orderId")), purchase.getPurchaseToken(), result -> {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The consume response is received, but no code is acted on.
                    switch(billingResult.getResponseCode()) {
                        default: {
                            break;
                        }
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        });

    }

    /**
     * Must run before pay or checkPendingPayments, which use billingClient. initPendingPayments
     * runs first so the cached list exists before any listener reads it.
     */
    public void setup(Context context) {
        // restore pending payments
        initPendingPayments();

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {

                    // Each purchase is saved as pending before verification, pairing the Play
                    // order id with the current tmpOrderId and the token. A purchase whose
                    // verification or consumption does not finish can then be found by
                    // checkPendingPayments on the next setup.
                    for (Purchase purchase : purchases) {

                        addPendingPayment(purchase.getOrderId(), tmpOrderId, purchase.getPurchaseToken());
                        handlePurchase(purchase);

                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                    // Handle an error caused by a user cancelling the purchase flow.

                    if (tmpCbResponse != null)
                        tmpCbResponse.accept(false);

                    // Cancellation and every other error both report false to the stored callback
                    // and drop the tmp state.
                    clean();

                } else {

                    // Handle any other error codes.
                    if (tmpCbResponse != null)
                        tmpCbResponse.accept(false);

                    clean();
                }

            }
        };

        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Pending records are replayed only after a successful connection. A disconnect is
                // not retried here.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // check for pending payment
                    checkPendingPayments();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void checkPendingPayments() {

        // Returns the in-app purchases Play still lists as owned. Consumed items are no longer
        // owned, so each one here has not been consumed yet.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        for(Purchase purchase : purchasesResult.getPurchasesList()) {
            // to consume the purchase

            Utility.Log("Purchase in pending " + purchase.getOrderId() + " - " + purchase.getPurchaseToken());

            consumePurchase(purchase);

        }

    }

    /**
     * Shortcut for one-time in-app products.
     */
    public void pay(Activity activity, String applicationId, Consumer<Boolean> cbResponse) {
        pay(activity, applicationId, BillingClient.SkuType.INAPP, cbResponse);
    }

    // type -> subscription, inapp
    public void pay(Activity activity, String applicationId, String type, Consumer<Boolean> cbResponse) {

        // Only the single requested product id is queried, and the first result is used.
        List<String> skuList = new ArrayList<> ();
        skuList.add(applicationId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // Process the result.
                        if (skuDetailsList == null || skuDetailsList.size() == 0) {
                                    cbResponse.accept(false);
                                    Theme.error(activity, Configuration.shared.i18n("purchase.error.webservice"));
                        } else {

                            SkuDetails skuDetails = skuDetailsList.get(0);

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();

                            // Launch the billing flow
                            BillingResult responsePayment = billingClient.launchBillingFlow(activity, billingFlowParams);

                            int response = responsePayment.getResponseCode();

                            // A non-OK launch result reports false at once. An OK result reports
                            // nothing here; the outcome arrives later through the listener in
                            // setup.
                            if (response != BillingClient.BillingResponseCode.OK) {

                                cbResponse.accept(false);
                                Theme.error(activity, Configuration.shared.i18n("purchase.error.webservice"));

                            }
                        }

                    }
                });
    }

    /**
     * Refuses to start while isPaying is set. When offline, it reports false on the UI thread
     * without making any request. A blank editionId or titleId, including null, is left out of the
     * request.
     */
    public void purchaseEditionId(Activity activity, Consumer<Boolean> cbResponse, String productId, String editionId, String titleId){

        if (isPaying) {
            Theme.error(activity, Configuration.shared.i18n("purchase.error.already"));
            return;
        }

        if (!NetworkChangeReceiver.isOnline) {
            activity.runOnUiThread(() -> {
                Theme.offline(activity);
                cbResponse.accept(false);
            });
            return;
        }

        isPaying = true;

        // Loading screen
        Theme.showLoader(activity, null);

        // call webservice to get androidProductId

        HashMap<String,String> params = new HashMap<>();

        params.put("productId", productId);

        if (StringUtils.isNotBlank(editionId))
            params.put("editionId", editionId);

        if (StringUtils.isNotBlank(titleId))
            params.put("titleId", titleId);

        ClientRest.request (Configuration.shared.url("order"), params, NSURLConnection.RequestType.POST, new ClientRest.InterfaceFunctionHttp(){
            @Override
            public void ready(String fileData, Integer statusCode, String error){

                // isPaying is cleared as soon as the order service answers, before the Play flow
                // starts, so the guard covers only the order request.
                isPaying = false;
                activity.runOnUiThread(() -> {

                    // fileData is parsed as a JSON object. The purchase continues only when it
                    // contains androidProductId.
                    Map data = new Gson().fromJson(fileData, Map.class);

                    if (ApiUtils.getString(data.get("androidProductId")) != null) {
                        Utility.Log("ANDROID PRODUCT ID -> " + ApiUtils.getString(data.get("androidProductId")));

                        tmpOrderId = ApiUtils.getString(data.get("orderId"));
                        tmpAndroidProductId = ApiUtils.getString(data.get("androidProductId"));

                        // The callback is kept in tmpCbResponse because the Play result arrives
                        // later in the setup listener, and that listener is what reports success.
                        tmpCbResponse = cbResponse;

                        Theme.hideLoader();

                        // call google play service
                        pay(activity, tmpAndroidProductId, cbResponse);

                    } else {

                        Theme.hideLoader();
                        Theme.error(activity, Configuration.shared.i18n("purchase.error.webservice"));
                        cbResponse.accept(false);
                    }
                });
            }
        });
    }

    /**
     * Asks the purchase_link service for a web checkout URL and opens it full screen in
     * WebViewActivity. This method has no callback; when no link comes back, the loader is simply
     * hidden.
     */
    public void purchaseEditionLink(Activity activity, String productId, String editionId, String titleId) {

        if (!NetworkChangeReceiver.isOnline) {
            activity.runOnUiThread(() -> {
                Theme.offline(activity);
            });
            return;
        }

        // Loading screen
        Theme.showLoader(activity, null);

        // call webservice to get the purchase link

        HashMap<String,String> params = new HashMap<>();

        params.put("productId", productId);

        if (StringUtils.isNotBlank(editionId))
            params.put("editionId", editionId);

        if (StringUtils.isNotBlank(titleId))
            params.put("titleId", titleId);

        ClientRest.request (Configuration.shared.url("purchase_link"), params, NSURLConnection.RequestType.POST, new ClientRest.InterfaceFunctionHttp(){
            @Override
            public void ready(String fileData, Integer statusCode, String error){

                activity.runOnUiThread(() -> {

                    Theme.hideLoader();

                    Map data = new Gson().fromJson(fileData, Map.class);

                    if (ApiUtils.getString(data.get("purchaseLink")) != null) {
                        Utility.Log("PURCHASE LINK -> " + ApiUtils.getString(data.get("purchaseLink")));

                        // Open webview on a fullscreen

                        Intent intent = new Intent(Utility.mainActivity, WebViewActivity.class);
                        intent.putExtra("url", ApiUtils.getString(data.get("purchaseLink")));
                        // nativeApp is passed along for WebViewActivity to read.
                        intent.putExtra("nativeApp", true);

                        Utility.mainActivity.startActivity(intent);

                    }
                });
            }
        });
    }

    /**
     * Posts the edition to the order_scale service and reports the service's status flag. When
     * offline, it reports false directly on the calling thread; online, the answer arrives on the
     * UI thread.
     */
    public void credits(Activity activity, String editionId, Consumer<Boolean> cbResponse) {

        if (NetworkChangeReceiver.isOnline) {

            HashMap<String,String> params = new HashMap<>();
            params.put("editionId", editionId);

            ClientRest.request (Configuration.shared.url("order_scale"), params, NSURLConnection.RequestType.POST, new ClientRest.InterfaceFunctionHttp(){
                @Override
                public void ready(String fileData, Integer statusCode, String error){

                    activity.runOnUiThread(() -> {
                        Theme.hideLoader();

                        Map data = new Gson().fromJson(fileData, Map.class);

                        if (ApiUtils.getBoolean(data.get("status"))) {
                            cbResponse.accept(true);
                        } else {
                            cbResponse.accept(false);
                        }
                    });
                }
            });
        }

        else cbResponse.accept(false);
    }

    //  -------------------------------------------------------------------------------------------------------------
    //
    //  VERIFY PAYMENTS || CHECK PENDING
    //
    //  -------------------------------------------------------------------------------------------------------------

    // verify payments when receive a new payment and after load if not have val done
    public void verify(Activity activity, String orderId, String receipt) {

        // Same as the four-argument form, without a callback.
        verify(activity, orderId, receipt, null);
    }

    // verify payments when receive a new payment and after load if not have val done
    public void verify(Activity activity, String orderId, String receipt, Consumer<Boolean> cbResponse) {

        // When offline, no request is made and the callback, if present, receives false at once.
        // Online, the purchase token is sent as verifyReceipt together with the order id. The
        // callback, which may be null, receives the boolean status from the response on the UI
        // thread.
        if (NetworkChangeReceiver.isOnline) {

            HashMap<String,String> params = new HashMap<>();

            params.put("verifyReceipt", receipt); // purchase token
            params.put("orderId", orderId);

            ClientRest.request (Configuration.shared.url("order_verify"), params, NSURLConnection.RequestType.POST, new ClientRest.InterfaceFunctionHttp(){
                @Override
                public void ready(String fileData, Integer statusCode, String error){

                    activity.runOnUiThread(() -> {

                        // The loader is hidden on every verification answer, whether verification
                        // succeeded or not.
                        Theme.hideLoader();

                        Utility.Log("JSON RECEIPT " + fileData);

                        Map data = new Gson().fromJson(fileData, Map.class);

                        if (ApiUtils.getBoolean(data.get("status"))) {

                            if (cbResponse != null)
                                cbResponse.accept(true);

                        } else {

                            if (cbResponse != null) {
                                cbResponse.accept(false);
                            }

                            // No auto consume
                        }
                    });
                }
            });
        } else if (cbResponse != null) {
            cbResponse.accept(false);
        }
    }


    //  -------------------------------------------------------------------------------------------------------------
    //
    //  PAYMENT PENDING MANAGE
    //
    //  -------------------------------------------------------------------------------------------------------------

    // init pending payments key from cache
    public static void initPendingPayments() {

        // Creates an empty pendingPayments entry in the cache only when none is saved, and keeps
        // an existing list. After this has run, getPendingPayments returns a list rather than
        // null.
        Utility.Log("PAYMENT CREATED");

        ArrayList<Map> data =  (ArrayList<Map>)CacheData.getSharedInstance().getSavedJsonData("pendingPayments");

        Utility.Log("" + data);

        if (data == null) {
            // set key
            data = new ArrayList<>();
            CacheData.getSharedInstance().saveJsonWithData(data, "pendingPayments", false);
        }
    }

    /**
     * Returns the list read from the cache. Callers change it and save it back themselves.
     */
    public static ArrayList<Map> getPendingPayments() {

        ArrayList<Map> data =  (ArrayList<Map>)CacheData.getSharedInstance().getSavedJsonData("pendingPayments");

        return data;
    }

    // get pending payment map by google play id
    public static Map getPendingPaymentById(String googlePlayId){
        // Matches googlePlayId ignoring case and returns the first matching record, or null when
        // none matches.
        ArrayList<Map> pendings = Payment.getPendingPayments();

        for (Map data : pendings) {
            if (googlePlayId.equalsIgnoreCase(ApiUtils.getString(data.get("googlePlayId")))) {
                return data; // return pending payment
            }
        }

        return null;
    }

    /**
     * Appends a record without checking for an existing googlePlayId, so the same purchase can
     * appear more than once. removePendingPayment deletes every matching entry.
     */
    public static void addPendingPayment(String googlePlayId, String orderId, String receipt) {
        HashMap data = new HashMap();
        data.put("googlePlayId", googlePlayId);
        data.put("orderId", orderId);
        data.put("receipt", receipt);

        // get list
        ArrayList<Map> tmp = getPendingPayments();

        // add to list
        tmp.add(data);

        // save
        CacheData.getSharedInstance().saveJsonWithData(tmp, "pendingPayments", false);
    }

    public static void removePendingPayment(String googlePlayId) {

        // get list
        ArrayList<Map> data = getPendingPayments();

        // Removes every record whose googlePlayId matches, ignoring case, and saves after each
        // removal. The i-- keeps the index on the slot the next element shifts into. For ids [A,
        // A, B] and A, i=0 removes the first A, drops to -1, returns to 0 and removes the second
        // A, leaving [B].
        for (int i = 0; i < data.size(); i++) {
            Map obj = data.get(i);

            if (googlePlayId.equalsIgnoreCase(ApiUtils.getString(obj.get("googlePlayId")))) {

                Utility.Log("Removed google play id " + obj.get("googlePlayId") + " - with order id " + obj.get("orderId"));

                // remove
                data.remove(i--);
                // save
                CacheData.getSharedInstance().saveJsonWithData(data, "pendingPayments", false);
            }
        }

    }

}
