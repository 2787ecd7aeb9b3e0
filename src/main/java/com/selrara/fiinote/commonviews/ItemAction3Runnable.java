/*
 * Runs main menu item 0: the editor starts an HtmlExporter on the open note's page from the
 * current folder's store, and the browser shares its selection with mode 3.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.HtmlExporter;

final class ItemAction3Runnable implements Runnable {

    final MainMenuCallback parent;

    ItemAction3Runnable(MainMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.activity instanceof FiiNote) {
            // With no open note the editor branch does nothing, and other host types do nothing
            // either.
            if (AppSettings.currentNote != null) {
                new HtmlExporter().start(parent.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName});
            }
        } else if (parent.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.activity).shareSelected(3);
        }
    }
}
