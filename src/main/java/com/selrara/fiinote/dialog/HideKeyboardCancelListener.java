/*
 * Cancel handler of the template name prompt. It only hides the soft keyboard for the name field;
 * the AlertDialog closes itself after a button click.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;

final class HideKeyboardCancelListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;
    final TextView nameEdit;
    
    HideKeyboardCancelListener(ConfirmDialog confirmDialog, TextView nameEdit) {
        this.owner = confirmDialog;
        this.nameEdit = nameEdit;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileUtils.hideKeyboard(nameEdit);
    }
}
