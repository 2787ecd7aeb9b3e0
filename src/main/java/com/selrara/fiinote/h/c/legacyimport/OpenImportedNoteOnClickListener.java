package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * OK on the import result: shows the imported notes in the editor. With doNotEdit the folder they
 * landed in opens in the browser, otherwise the note named path opens in that folder.
 */
final class OpenImportedNoteOnClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String path;
    final boolean doNotEdit;
    final String folderPath;

    OpenImportedNoteOnClickListener(Context context, String path, boolean doNotEdit, String folderPath) {
        this.context = context;
        this.path = path;
        this.doNotEdit = doNotEdit;
        this.folderPath = folderPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppSettings.setCurrentFolder(folderPath);
        Intent intent = new Intent(context, FiiNote.class);
        intent.putExtra("RUN_SELF", true);
        intent.setData(Uri.parse(doNotEdit ? "fiinote_browse://" + Uri.encode(folderPath) : "fiinote_open://" + path));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
