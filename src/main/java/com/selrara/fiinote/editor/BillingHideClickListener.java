/*
 * A click listener that hides the BillingDialog it was given.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class BillingHideClickListener implements View.OnClickListener
{
    final BillingDialog dialog;
    BillingHideClickListener(BillingDialog billingDialog2)
    {
        dialog = billingDialog2;
    }
    
    @Override
    public final void onClick(View v)
    {
		dialog.hide();
    }
}
