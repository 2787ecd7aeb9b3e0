package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.PdfExporter;

/**
 * Runs after the permission check: the editor exports the open note as PDF, the browser exports
 * its selection with mode 5.
 */
final class ItemAction5Runnable implements Runnable {

    final MainMenuCallback parent;

    ItemAction5Runnable(MainMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.activity instanceof FiiNote) {
            if (AppSettings.currentNote != null) {
                // The margin flag is the inverse of pdfNoMargin, so pdfNoMargin false turns
                // margins on; pdfMargin is passed with it.
                new PdfExporter().exportSelected(parent.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(parent.activity).pageSize, AppSettings.getInstance(parent.activity).pageMode, AppSettings.getInstance(parent.activity).exportScale, AppSettings.getInstance(parent.activity).exportQuality, false, false, !AppSettings.getInstance(parent.activity).pdfNoMargin, AppSettings.getInstance(parent.activity).pdfMargin);
            }
        } else if (parent.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.activity).shareSelected(5);
        }
    }
}
