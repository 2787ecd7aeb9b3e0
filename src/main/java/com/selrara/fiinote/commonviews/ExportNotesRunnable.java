/*
 * Starts the file picker with request code 30, filtered to *.notz and *.fpt files and opening at
 * the last directory saved in settings.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;

final class ExportNotesRunnable implements Runnable {

    final SubMenuCallback parent;

    ExportNotesRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        EditorIntentHandler.startPickerWithType(parent.host.activity, 30, "*.notz;*.fpt", true, null, AppSettings.getInstance(parent.host.activity).lastDirectory);
    }
}
