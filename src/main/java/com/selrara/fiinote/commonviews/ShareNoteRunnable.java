/*
 * Shares from either host: the editor resolves the open note's title to a path with FileUtils and
 * passes it to NoteExporter2's export dialog, and the browser shares its selection with mode 2.
 * Unlike the other runnables here, it holds the activity directly, not a parent callback.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.util.FileUtils;

final class ShareNoteRunnable implements Runnable {

    final Activity activity;

    ShareNoteRunnable(Activity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        if (activity instanceof FiiNote) {
            if (AppSettings.currentNote != null) {
                NoteExporter2.showExportDialog(activity, FileUtils.resolvePath(AppSettings.currentNote.getTitle()), false);
            }
        } else if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).shareSelected(2);
        }
    }
}
