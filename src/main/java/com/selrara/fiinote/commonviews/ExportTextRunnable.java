/*
 * Shares from either host: the editor passes the one open note with the saved export size to
 * NoteExporter.shareNotes, and the browser shares its selected entries with mode 4.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.NoteExporter;

final class ExportTextRunnable implements Runnable {

    final MenuItemSelectListener host;

    ExportTextRunnable(MenuItemSelectListener h) {
        this.host = h;
    }

    @Override
    public final void run() {
        // The editor shares only the current note; pageOrientation 0 is passed as true, any other page
        // mode as false.
        if (host.activity instanceof FiiNote) {
            // With no open note, the editor branch does nothing.
            if (AppSettings.currentNote != null) {
                new NoteExporter().shareNotes(host.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(host.activity).exportWidth, AppSettings.getInstance(host.activity).exportHeight, AppSettings.getInstance(host.activity).pageOrientation == 0, false);
            }
        } else if (host.activity instanceof BrowserActivity) {
            // An empty selection skips sharing, so shareSelected runs only when at least one path
            // is selected.
            if (((BrowserActivity) host.activity).adapter.getSelectedPaths().length > 0) {
                ((BrowserActivity) host.activity).shareSelected(4);
            }
        }
    }
}
