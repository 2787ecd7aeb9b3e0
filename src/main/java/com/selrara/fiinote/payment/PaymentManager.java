package com.selrara.fiinote.payment;

import com.selrara.fiinote.editor.BillingDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Checks with the payment server whether a purchase made on its pages has gone through, for the
 * one-time licence or for the subscription of the signed-in user. The answer is verified by
 * BillingDialog.verifyPurchase.
 */
public final class PaymentManager {
    final FiiNote activity;

    public PaymentManager(FiiNote activity) {
        this.activity = activity;
    }

    // The server the app talks to now
    private static int serverIndex() {
        return AppSettings.serverHost.equals(AppSettings.serverHosts[1]) ? 1 : 0;
    }

    /** Checks the one-time purchase of product (null: the premium licence). */
    public final void setupBilling(String product) {
        BillingDialog.startPurchase(activity, false, serverIndex());
    }

    /** Checks the subscription of userName. */
    public final void showPlanDialog(String userName) {
        BillingDialog.startPurchase(activity, true, serverIndex());
    }
}
