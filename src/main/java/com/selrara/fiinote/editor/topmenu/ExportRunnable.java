/*
 * Runnable passed to FileUtils.runWithPermission by CommandCallback. It exports the current note's
 * page through PreviewExporter, passing the current time in milliseconds as a string.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.PreviewExporter;

final class ExportRunnable implements Runnable {
    final CommandCallback owner;

    ExportRunnable(CommandCallback callback) {
        owner = callback;
    }

    @Override
    public final void run() {
        new PreviewExporter().exportToFile(this.owner.scroll.activity, null, "" + System.currentTimeMillis(), NoteStorage.storeForPath(AppSettings.currentNote.storageId), new String[]{AppSettings.currentNote.pageName}, true, false, true, true, true, 0, 0, true);
    }
}
