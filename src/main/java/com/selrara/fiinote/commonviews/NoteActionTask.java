/*
 * Exports or shares current content, depending on the host activity. In the editor it exports the
 * current note's page to PDF, taking page size, orientation, export size and PDF flags from
 * AppSettings. In the browser it calls shareSelected with 6. Any other activity does nothing.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.PdfExporter;

final class NoteActionTask implements Runnable {
    final Activity activity;

    NoteActionTask(Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void run() {
        if (this.activity instanceof FiiNote) {
            // With no current note the editor path does nothing.
            if (AppSettings.currentNote != null) {
                // pdfTransparent is negated before it is passed, so a true setting sends false.
                new PdfExporter().exportSelected(this.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.get(this.activity).pageSize, AppSettings.get(this.activity).pageOrientation, AppSettings.get(this.activity).exportWidth, AppSettings.get(this.activity).exportHeight, true, false, !AppSettings.get(this.activity).pdfTransparent, AppSettings.get(this.activity).pdfFitPage);
            }
        } else if (this.activity instanceof BrowserActivity) {
            ((BrowserActivity) this.activity).shareSelected(6);
        }
    }
}
