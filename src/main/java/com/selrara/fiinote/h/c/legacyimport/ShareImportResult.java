/*
 * Reports the outcome of an import, either through ShareHandler for share and viewer activities or
 * through a toast or success dialog elsewhere.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.util.FileUtils;

public final class ShareImportResult {

    public static void showImportResult(final Context context, Boolean result, final String path, final String folderPath, final boolean doNotEdit) {
        if (context instanceof ShareIn || context instanceof FiiNoteViewer)
            ShareHandler.showImportResult((Activity) context, result, folderPath, path);
        else {
            // A null path means no note title was produced, which is reported as no new notes
            // before the result is even checked.
            if (path == null)
                Toast.makeText(context, R.string.suc_no_new_notes, Toast.LENGTH_LONG).show();
            else {
                if (result == null || !result)
                    Toast.makeText(context, R.string.eb_general, Toast.LENGTH_LONG).show();
                else {
                    // On success a non-cancelable dialog is shown whose OK button opens the
                    // imported note, passing doNotEdit and the folder path to the listener.
                    final DialogInterface.OnClickListener listener = new OpenImportedNoteOnClickListener(context, path, doNotEdit, folderPath);

                    FileUtils.newDialogBuilder(context).setTitle(R.string.suc_title).setMessage(R.string.suc_message)
                            .setCancelable(false).setNegativeButton(android.R.string.ok, listener).show();
                }
            }
        }
    }

}
