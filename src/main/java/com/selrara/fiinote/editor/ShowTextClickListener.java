/*
 * Dialog button that copies text to the system clipboard through ClipboardController. The listener
 * itself makes no call on the dialog.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;

final class ShowTextClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String text;

    ShowTextClickListener(Context context, String text){
        this.context = context;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        ClipboardController.copyToSystemClipboard(context, text);
    }
}
