/*
 * Closes the dialog whose button was clicked by cancelling it, so the dialog's cancel listener
 * also runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener6 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface paramDialogInterface,
            int paramInt) {
        paramDialogInterface.cancel();
    }
}
