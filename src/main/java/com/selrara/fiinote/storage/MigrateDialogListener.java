/*
 * Handles the cancel button of the migration progress dialog by setting the shared
 * StoragePaths.cancelRequested flag, which MigrateCancelChecker reports to the running copy.
 */
package com.selrara.fiinote.storage;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TaskProgressDialog;

final class MigrateDialogListener implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        StoragePaths.cancelRequested = true;
        // Greys out button -1 (DialogInterface.BUTTON_POSITIVE) so the cancel can be pressed only
        // once.
        dialog.getButton(-1).setEnabled(false);
    }

    final TaskProgressDialog dialog;

    MigrateDialogListener(TaskProgressDialog taskprogressdialog) {
        dialog = taskprogressdialog;
    }
}
