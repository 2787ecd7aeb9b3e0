/*
 * Hides the panel and starts the native purchase flow. A subscription opens the plan dialog for
 * the signed-in user, and a one-time purchase calls setupBilling. A subscription with no user name
 * does nothing more.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.storage.account.Account;

final class PurchaseClickListener implements View.OnClickListener
{
    final BillingDialog dialog;
    PurchaseClickListener(BillingDialog billingDialog2)
    {
        dialog = billingDialog2;
    }
    
    @Override
    public final void onClick(View v)
    {
    	dialog.hide();
        if (dialog.subscription){
        	Account acc=Account.getInstance();
        	if (acc!=null&&acc.userName!=null)
        		dialog.payment.showPlanDialog(acc.userName);
        }else
        	dialog.payment.setupBilling(null);
    }
}
