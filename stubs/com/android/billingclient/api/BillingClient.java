// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served).
// It answers unpaid: the connection comes up and lists the asked products, but the store holds no
// purchase and every purchase flow ends with BILLING_UNAVAILABLE. Only a test's own call to
// setTestPurchase puts a purchase in the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store reports this purchase as bought until it is consumed. */
    public static void setTestPurchase(Purchase purchase) {
        synchronized (purchases) {
            purchases.add(purchase);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Calls back with OK at once on the caller's thread, while the library connects to the
        // Play Store service asynchronously and calls back later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (purchases) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(purchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // Every asked sku yields details holding only productId and type, with no price, whereas
        // the library fetches details from the Play Store and leaves out unknown products.
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList())
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).toString()));
        } catch (JSONException e) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.getMessage()), null);
            return;
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        if (params.getSkuDetails() != null) {
            synchronized (purchases) {
                for (Purchase p : purchases)
                    if (p.getSku().equals(params.getSkuDetails().getSku()))
                        bought = p;
            }
        }
        BillingResult result;
        if (bought == null) {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Play Billing is not available");
            listener.onPurchasesUpdated(result, null);
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            List<Purchase> list = new ArrayList<>();
            list.add(bought);
            listener.onPurchasesUpdated(result, list);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase owned = null;
        synchronized (purchases) {
            for (Purchase p : purchases)
                if (p.getPurchaseToken().equals(params.getPurchaseToken()))
                    owned = p;
            purchases.remove(owned);
        }
        if (owned == null)
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user"), params.getPurchaseToken());
        else
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even when no listener was set, while the library's build throws
            // IllegalArgumentException without a PurchasesUpdatedListener.
            return new BillingClient(listener);
        }
    }
}
