/*
 * Handles a tap in the editor's three-item text dialog built by TxtFormatDialogRunnable and closes
 * it after any tap.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.EditorIntentHandler;

final class TxtFormatClickListener implements DialogInterface.OnClickListener {

    final TxtFormatDialogRunnable parent;

    TxtFormatClickListener(TxtFormatDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 (add item) uses request code 11; indices 1 and 2 repeat the browser listener's
        // two code 32 calls with true and false.
        if (which == 0) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 11, null, true, null, null);
        } else if (which == 1) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 32, null, true, null, null);
        } else if (which == 2) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 32, null, false, null, null);
        }
        dialog.dismiss();
    }
}
