/*
 * Runs main menu item 2: the editor opens PreviewExporter's export dialog for the open note with
 * the saved size and flags, and the browser shares its selection with mode 1.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.PreviewExporter;

final class ItemAction1Runnable implements Runnable {

    final MainMenuCallback parent;

    ItemAction1Runnable(MainMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.activity instanceof FiiNote) {
            // This checks again the null test MainMenuCallback made before dispatching, since
            // currentNote is read anew when the runnable executes.
            if (AppSettings.currentNote != null) {
                // exportTransparent is inverted before it is passed, so a transparent setting
                // yields false; pageOrientation 0 yields true.
                new PreviewExporter().showExportDialog(parent.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(parent.activity).exportWidth, AppSettings.getInstance(parent.activity).exportHeight, !AppSettings.getInstance(parent.activity).exportTransparent, AppSettings.getInstance(parent.activity).pageOrientation == 0, false);
            }
        } else if (parent.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.activity).shareSelected(1);
        }
    }
}
