/*
 * Opens an ImportDialog for the editor when a note is open. The cast needs host.activity to be a
 * FiiNote; any other host throws ClassCastException.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ShowInfoRunnable implements Runnable {

    final MenuItemSelectListener host;

    ShowInfoRunnable(MenuItemSelectListener h) {
        this.host = h;
    }

    @Override
    public final void run() {
        if (AppSettings.currentNote != null) {
            new ImportDialog((FiiNote) host.activity, null).show();
        }
    }
}
