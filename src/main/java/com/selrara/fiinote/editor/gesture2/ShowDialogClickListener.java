/*
 * Click handler that first tries the key action and, only when launchKeyAction returns false,
 * opens a purchase-related dialog. Billing mode 1 goes straight to the payment screen; otherwise a
 * user with no current account or no user name gets a non-cancelable trial dialog offering cancel,
 * register and login, whose listeners keep this object to reach the host, and any other user gets
 * the price dialog.
 */
package com.selrara.fiinote.editor.gesture2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.BillingDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;

final class ShowDialogClickListener implements View.OnClickListener {
	
	final EditorHost host;
    final Context context;
    ShowDialogClickListener(final EditorHost host, final Context context) {
    	this.host = host;
        this.context = context;
    }
    @Override
    public final void onClick(final View v) {
        if (EditorIntentHandler.launchKeyAction((Activity) context, false) == false) {
            if (AppSettings.of(context).billingMode == 1) {
                BillingDialog.showPayment((Activity) host.getContext(), false);
            } else {
                // The message is fetched before the account check, though only the trial dialog
                // shows it.
                String msg = host.getMessage();
                if (Account.current() == null || Account.current().userName == null) {
                    new AlertDialog.Builder(host.getContext()).setTitle(R.string.trial_version).setMessage(msg).setCancelable(false)
                            .setNegativeButton(android.R.string.cancel, new NegativeClickListener(this))
                            .setPositiveButton(R.string.register, new PositiveClickListener(this))
                            .setNeutralButton(R.string.login, new NeutralClickListener(this)).show();
                } else {
                    DialogUtils.showPriceDialog((Activity) host.getContext());
                }
            }
        }
    }
}
