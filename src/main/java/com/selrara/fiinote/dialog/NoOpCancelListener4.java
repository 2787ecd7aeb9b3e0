/*
 * Cancel listener that does nothing, so cancelling just closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpCancelListener4 implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
