/*
 * Starts the server purchase check, using server index 0 for compact panels and index 1 otherwise.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ShowPaymentClickListener implements View.OnClickListener
{
    final BillingDialog dialog;
    ShowPaymentClickListener(BillingDialog billingDialog2)
    {
        dialog = billingDialog2;
    }
    
    @Override
    public final void onClick(View v)
    {
		BillingDialog.startPurchase(dialog.activity, dialog.subscription, dialog.compact?0:1);
    }
}
