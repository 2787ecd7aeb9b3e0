/*
 * OK of the replace prompt shown by ConfirmNameListener. It creates the template under the new
 * title but with the existing template's name as key, reusing the prompt's owner, context, async
 * flag and listener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class RetryConfirmListener implements DialogInterface.OnClickListener {
    final ConfirmNameListener owner;
    final String newTitle;
    final String existingName;
    
    RetryConfirmListener(ConfirmNameListener confirmNameListener, String newTitle, String existingName) {
        this.owner = confirmNameListener;
        this.newTitle = newTitle;
        this.existingName = existingName;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConfirmDialog.createTemplate(owner.owner, owner.context, newTitle, owner.async, existingName, owner.listener);
    }
}
