/*
 * Receives the charset picked in the CharsetDialog: cancelling finishes the ShareIn activity,
 * while a chosen charset opens a TaskProgressDialog that runs a ShareImportTask over the shared
 * path.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.CharsetCallback;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.storage.NoteFolder;

import java.io.File;

final class ShareImportCallback implements CharsetCallback {
    final Context context;
    final File file;
    final NoteFolder folder;
    final String name;

    ShareImportCallback(Context context, File f, NoteFolder noteFolder, String str) {
        this.context = context;
        this.file = f;
        this.folder = noteFolder;
        this.name = str;
    }

    @Override
    public void onCancelled() {
        if (this.context instanceof ShareIn) ((ShareIn) this.context).finish();
    }

    @Override
    public void onCharsetChosen(String str) {
        // The progress maximum is the directory's entry count, one step per imported entry, or -1
        // for a single file.
        TaskProgressDialog dlg = new TaskProgressDialog<Object>(this.context, R.string.importing, this.file.isDirectory() ? this.file.list().length
            : -1, null);
        dlg.setTask(new ShareImportTask(this, str, dlg));
        dlg.show();
    }
}
