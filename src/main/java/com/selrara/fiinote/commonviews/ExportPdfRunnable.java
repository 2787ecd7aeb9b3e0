/*
 * Starts the file picker with request code 31, filtered to *.pdf and opening at the last directory
 * saved in settings, just as the notes export does.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;

final class ExportPdfRunnable implements Runnable {

    final SubMenuCallback parent;

    ExportPdfRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        EditorIntentHandler.startPickerWithType(parent.host.activity, 31, "*.pdf", true, null, AppSettings.getInstance(parent.host.activity).lastDirectory);
    }
}
