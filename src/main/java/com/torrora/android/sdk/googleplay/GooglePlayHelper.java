/*
 * Wraps the Play Billing client for one-time in-app products. startSetup builds and connects the
 * client; queryPurchases either reports an already owned purchase or caches the product's
 * SkuDetails; launchPayment starts the purchase flow with that cached entry; onPurchasesUpdated
 * reports the result; consumeCurrentAsync or consumeHistoryAsync consumes the purchase and clears
 * the saved order. The client, listener, activity, order number and product cache are static, so
 * they are shared across calls. The listener must be set and startSetup called before anything
 * else, and queryPurchases must cache a product before it is paid for.
 */
package com.torrora.android.sdk.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 谷歌支付封装类
 */
public class GooglePlayHelper implements PurchasesUpdatedListener {
    /**
     * Overwritten by every getInstance call; read when clearing saved orders after consumption.
     */
    private static Activity activity;
    /**
     * Set by launchPayment and handed to onPaySuccessful with each purchase of the next update.
     */
    private static String orderNum = "";
    /**
     * Preferences file "walletOrder" holds quickNum and sku of the pending payment until a
     * consumption succeeds.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;
    public static String SIGNATURE = "SIGNATURE-V3";
    private static final String TAG = "wallet.GPHelper";
    private static Timer timer;
    /**
     * Keyed by product id; filled by queryPurchases and read by launchPayment.
     */
    private static Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Null until startSetup runs; every billing method below dereferences it.
     */
    private static BillingClient billingClient;
    /**
     * Setup, payment and current-consumption callbacks call it without a null check, so it must be
     * set first.
     */
    private static GooglePlayCallbackListener listener;
    private Purchase mHisPurchase;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes it happen once.
     */
    private static class SingletonHolder {
        private static final GooglePlayHelper INSTANCE = new GooglePlayHelper();
    }

    public static GooglePlayHelper getInstance(Activity mActivity) {
        activity = mActivity;
        return SingletonHolder.INSTANCE;
    }

    /**
     * GooglePlay回调接口
     */
    public void setGooglePlayListener(GooglePlayCallbackListener gpCallbackListener) {
        listener = gpCallbackListener;
    }

    /**
     * 启动GP
     */
    public void startSetup(Activity activity) {
        Log.i(TAG, "startSetup");
        // setListener(this) routes payment results to onPurchasesUpdated; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        //注册监听
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "The BillingClient is ready");
                    listener.onSetupSuccessful();
                } else {
                    Log.e(TAG, "The BillingClient failed" + billingResult.getDebugMessage());
                    listener.onSetupFailed(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is reported as a setup failure with an empty message; no
                // reconnect is attempted here.
                listener.onSetupFailed("");
            }
        });
    }

    /**
     * 查询订单是否为history
     */
    public void queryPurchases(final String productId) {
        Log.d(TAG, "queryPurchases && productId:" + productId);

        // run() is called directly, so the body runs synchronously on the calling thread.
        new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if ((purchaseResult.getPurchasesList() != null) && !purchaseResult.getPurchasesList().isEmpty()) {
                    Log.e(TAG, "PurchasesList is not mull");
                    // 支付的商品
                    for (Purchase purchase : purchaseResult.getPurchasesList()) {

                        if (purchase != null) {
                            listener.onQuerySuccessful(purchase);
                            Log.d(TAG, "历史：OriginalJson：" + purchase.getOriginalJson() +
                                    "&&sku:" + purchase.getSku());
                            return;
                        }
                    }
                }
                // Reached when nothing is owned: requests details for the single productId.
                List<String> skuList = new ArrayList<>();
                skuList.add(productId);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                Log.d(TAG, "result:" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && skuDetailsList != null
                                        && !skuDetailsList.isEmpty()) {
                                    // One onQuerySuccessful call per returned product; a non-OK
                                    // code or empty list produces no callback at all.
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        skuDetails.getPrice();
                                        mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        listener.onQuerySuccessful();
                                        Log.d(TAG, "sku" + sku);
                                    }
                                }
                            }
                        });

            }
        }.run();
    }


    /**
     * 发起支付
     */
    public static void launchPayment(final Activity mActivity, final String productId, String mOrderNum) {
        // Kept in memory for onPurchasesUpdated and persisted with commit(), a synchronous write,
        // so the pending order is saved before the flow opens.
        orderNum = mOrderNum;
        sp = mActivity.getSharedPreferences("walletOrder", 0);
        editor = sp.edit();
        editor.putString("quickNum", mOrderNum);
        editor.putString("sku", productId);
        editor.commit();

        Log.d(TAG, "sku:" + mSkuDetailsMap.get(productId));
        new Runnable() {
            @Override
            public void run() {
                // Needs productId to be in mSkuDetailsMap from an earlier queryPurchases.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(mSkuDetailsMap.get(productId)).build();
                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        }.run();
    }

    /**
     * 消耗当前订单
     */
    public static void consumeCurrentAsync(Purchase purchase) {
        // Same consumption as after a fresh payment, reported through the current-order callbacks.
        Log.d(TAG, "consumeCurrentAsync");
        handlePurchase(purchase);
    }

    /**
     * 消耗历史订单
     */
    public static void consumeHistoryAsync(Purchase purchase) {
        Log.d(TAG, "consumeHistoryAsync");
        // Consumes an owned purchase found by queryPurchases; unlike handlePurchase it null-checks
        // the listener and reports through the history callbacks.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "历史消耗成功");
                    // Clears every key in walletOrder using the static activity, which must still
                    // be set.
                    sp = activity.getSharedPreferences("walletOrder", 0);
                    editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    if (listener != null) {
                        listener.onConsumeHistorySuccessful();
                    }
                } else {
                    Log.e(TAG, "历史消耗失败&&msg：" + billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onConsumeHistoryFailed(billingResult.getDebugMessage());
                    }
                }
            }
        });

    }

    /**
     * 支付回调接口
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated && responseCode:" + billingResult.getResponseCode() +
                "&&purchase:" + purchases);
        // Each purchase in the update is reported with the same orderNum.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.d(TAG, "onPurchasesUpdated");
            for (Purchase purchase : purchases) {
                Log.e(TAG, "purchase：" + purchase.toString() + "&&sku:" + purchase.getSku());
                Log.e(TAG, "orderNum：" + orderNum);
                listener.onPaySuccessful(purchase, orderNum);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "user pay cancel");
            listener.onPayCanceled();
        } else {
            Log.d(TAG, "user pay failed:" + billingResult.getDebugMessage());
            listener.onPayFailed(billingResult.getDebugMessage());
        }
    }

    /**
     * 处理支付回调后的订单
     */
    static void handlePurchase(Purchase purchase) {
        Log.e(TAG, "");

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "消耗成功");
                    // On success the saved order is removed before the listener is told.
                    sp = activity.getSharedPreferences("walletOrder", 0);
                    editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    listener.onConsumeCurrentSuccessful();
                } else {
                    Log.e(TAG, "消耗失败&&msg：" + billingResult.getDebugMessage());
                    listener.onConsumeCurrentFailed(billingResult.getDebugMessage());
                }

            }
        });

    }

    /**
     * toast封装
     */
    private static void show(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public void onReume(Activity mActivity) {
        Log.d(TAG, "onReume");

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy() {

    }
}
