/*
 * Cancel listener of InputDialog2. It forwards every cancel to the callbacks' onCancel with the
 * dialog's content view. A cancel comes from the Cancel button or, when the dialog is cancelable,
 * the back key.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;

final class InputCancelListener implements DialogInterface.OnCancelListener {
    final InputDialog2 owner;
    final InputCallbacks callbacks;
    final View view;
    
    InputCancelListener(InputDialog2 inputDialog2, InputCallbacks callbacks, View view) {
        this.owner = inputDialog2;
        this.callbacks = callbacks;
        this.view = view;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.callbacks.onCancel(this.view);
    }
}
