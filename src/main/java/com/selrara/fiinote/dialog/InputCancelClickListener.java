/*
 * Negative button of InputDialog2. It hides the keyboard, then calls cancel() rather than
 * dismiss(), so the dialog's InputCancelListener runs and the callbacks get onCancel.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.FileUtils;

final class InputCancelClickListener implements DialogInterface.OnClickListener {
    final InputDialog2 owner;
    final EditText input;
    
    InputCancelClickListener(InputDialog2 inputDialog2, EditText editText) {
        this.owner = inputDialog2;
        this.input = editText;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileUtils.hideKeyboard(this.input);
        dialog.cancel();
    }
}
