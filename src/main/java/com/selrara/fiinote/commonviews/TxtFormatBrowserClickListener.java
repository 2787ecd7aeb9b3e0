/*
 * Handles a tap in the browser's two-item text dialog: index 0 (save-as) and index 1 (open-with)
 * both start the picker with request code 32, passing true and false, and then the dialog closes.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.EditorIntentHandler;

final class TxtFormatBrowserClickListener implements DialogInterface.OnClickListener {

    final TxtFormatDialogRunnable parent;

    TxtFormatBrowserClickListener(TxtFormatDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 32, null, true, null, null);
        } else if (which == 1) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 32, null, false, null, null);
        }
        dialog.dismiss();
    }
}
