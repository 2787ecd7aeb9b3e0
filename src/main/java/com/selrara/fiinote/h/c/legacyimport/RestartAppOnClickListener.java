/*
 * Dialog button handler that records the chosen folder and optional note in AppSettings and then
 * relaunches the FiiNote editor activity, pointing it at that note when one is given.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;

final class RestartAppOnClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String path;
    final String uri;

    RestartAppOnClickListener(final Activity activity, final String path, final String uri) {
        super();
        this.activity = activity;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // A clipboard candidate from ImportDialog, when present, is stored as the imported path
        // before the relaunch; null leaves that setting as it was.
        final String importedPath = ImportDialog.getClipboardCandidate(activity, true);
        if (importedPath != null) {
            AppSettings.setImportedPath(importedPath);
        }
        NavHelper.clearStack();
        AppSettings.setCurrentFolder(this.path);
        if (uri != null) AppSettings.setCurrentNote(this.uri);

        final Intent myIntent = new Intent(this.activity, FiiNote.class);
        myIntent.putExtra("RUN_SELF", true);
        // With a null uri neither the current-note setting nor the intent data is set, so only the
        // folder changes.
        if (uri != null) myIntent.setData(Uri.parse("fiinote_open://" + this.uri));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.activity.startActivity(myIntent);
    }
}
