/*
 * OK handler of the restart prompt after a non-main restore: closes the prompt, restarts the app,
 * with the flag true when notes were restored, and then sets BackupRestore.restored.
 */
package com.selrara.fiinote.restore;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {

    final RestoreTask restoreTask;

    RestoreConfirmListener(RestoreTask restoreTask) {
        this.restoreTask = restoreTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        FileUtils.restartApp(restoreTask.activity, restoreTask.notesDir != null);
        BackupRestore.restored = true;
    }
}
