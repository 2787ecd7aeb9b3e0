/*
 * Handles a tap in the editor's five-item image dialog and closes it after any tap; the indices
 * follow the item array built by ImageFormatDialogRunnable.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;

final class ImageFormatClickListener implements DialogInterface.OnClickListener {

    final ImageFormatDialogRunnable parent;

    ImageFormatClickListener(ImageFormatDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 (add item) uses request code 41, and indices 1 and 2 (save-as, open-with) use 33
        // with true and false; index 3 (image) calls insertPhoto. That FiiNote cast holds because
        // this listener is created only in the editor branch.
        if (which == 0) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 41, null, true, null, null);
        } else if (which == 1) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 33, null, true, null, null);
        } else if (which == 2) {
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 33, null, false, null, null);
        } else if (which == 3) {
            ((FiiNote) parent.parent.host.activity).sectionValues.insertPhoto(12, true, false);
        } else {
            // Index 4, the templates item, or any higher index lands here: request code 48 with a
            // filter for four image types.
            EditorIntentHandler.startPickerWithType(parent.parent.host.activity, 48, "*.jpg;*.png;*.gif;*.bmp", true, null, null);
        }
        dialog.dismiss();
    }
}
