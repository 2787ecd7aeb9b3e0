/*
 * Positive button of InputDialog2.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.util.FileUtils;

final class InputConfirmListener implements DialogInterface.OnClickListener {
    final InputDialog2 owner;
    final EditText input;
    final InputCallbacks callbacks;
    final View view;
    
    InputConfirmListener(InputDialog2 inputDialog2, EditText editText, InputCallbacks callbacks, View view) {
        this.owner = inputDialog2;
        this.input = editText;
        this.callbacks = callbacks;
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden before onConfirm runs. dismiss() is used instead of cancel(), so
        // confirming does not also trigger onCancel.
        FileUtils.hideKeyboard(this.input);
        this.callbacks.onConfirm(this.view);
        dialog.dismiss();
    }
}
