/*
 * Styles the owner's dialog buttons when the dialog is shown, a point at which its buttons exist.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class InputShowListener implements DialogInterface.OnShowListener {
    final InputDialog2 owner;
    
    InputShowListener(InputDialog2 inputDialog2) {
        this.owner = inputDialog2;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        DialogUtils.styleDialogButtons(this.owner.dialog);
    }
}
