/*
 * Runs main menu item 1: the editor exports the open note's page through
 * PdfExporter.exportSelected with the saved page size, orientation, export size and PDF flags, and
 * the browser shares its selection with mode 5.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.PdfExporter;

final class ItemAction5Runnable implements Runnable {

    final MainMenuCallback parent;

    ItemAction5Runnable(MainMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.activity instanceof FiiNote) {
            // Unlike the image and share paths, pageOrientation is passed here as its raw value,
            // not as a comparison with 0; the two false arguments are fixed.
            if (AppSettings.currentNote != null) {
                // The margin flag is the inverse of pdfTransparent, so pdfTransparent false turns
                // margins on; pdfFitPage is passed with it.
                new PdfExporter().exportSelected(parent.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(parent.activity).pageSize, AppSettings.getInstance(parent.activity).pageOrientation, AppSettings.getInstance(parent.activity).exportWidth, AppSettings.getInstance(parent.activity).exportHeight, false, false, !AppSettings.getInstance(parent.activity).pdfTransparent, AppSettings.getInstance(parent.activity).pdfFitPage);
            }
        } else if (parent.activity instanceof BrowserActivity) {
            ((BrowserActivity) parent.activity).shareSelected(5);
        }
    }
}
