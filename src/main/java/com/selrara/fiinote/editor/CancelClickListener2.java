/*
 * Hides the payment panel when the dismiss button or backdrop is tapped, but only if it was shown
 * as a cancellable prompt.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener
{
    final BillingDialog dialog;
    CancelClickListener2(BillingDialog billingDialog2)
    {
        dialog = billingDialog2;
    }
    
    @Override
    public final void onClick(View v)
    {
        if (dialog.cancellable)
            dialog.hide();
    }
}
