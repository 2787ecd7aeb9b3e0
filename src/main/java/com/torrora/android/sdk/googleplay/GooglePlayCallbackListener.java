/*
 * Callbacks through which GooglePlayHelper reports billing setup, product query, payment and
 * consumption results; most failure methods receive the billing library's debug message.
 */
package com.torrora.android.sdk.googleplay;

import com.android.billingclient.api.Purchase;

/**
 * 谷歌支付回调函数接口
 */
public interface GooglePlayCallbackListener {
    void onSetupSuccessful();

    void onSetupFailed(String msg);

    void onQuerySuccessful();

    void onQueryFailed(String msg);

    void onPaySuccessful(Purchase purchase,String orderNum);

    void onPayCanceled();

    void onPayFailed(String msg);

    /**
     * Called with the first non-null purchase already owned, instead of fetching product details.
     */
    void onQuerySuccessful( Purchase purchase);

    void onConsumeCurrentSuccessful();

    void onConsumeCurrentFailed(String msg);

    void onConsumeHistorySuccessful();

    void onConsumeHistoryFailed(String msg);
}
