/*
 * Shares the open note's page through NoteExporter with mode 8, using the current folder's store
 * and the saved export size; with no open note it does nothing.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.NoteExporter;

final class ExportMode8Runnable implements Runnable {

    final MenuItemSelectListener host;

    ExportMode8Runnable(MenuItemSelectListener h) {
        this.host = h;
    }

    @Override
    public final void run() {
        if (AppSettings.currentNote != null) {
            // Only the final mode argument differs from the other mode runnables; orientation 0
            // becomes true.
            new NoteExporter().shareNotesWithMode(host.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(host.activity).exportWidth, AppSettings.getInstance(host.activity).exportHeight, AppSettings.getInstance(host.activity).pageOrientation == 0, false,8);
        }
    }
}
