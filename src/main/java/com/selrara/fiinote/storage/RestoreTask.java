/*
 * Moves the app's data back from external storage into an internal home directory as a
 * TaskProgressDialog task: execute runs doRestore, and onResult receives its Boolean. The external
 * fiinote folder is copied into a staging directory while the cancel checker is consulted, and
 * that directory is renamed onto the target home. The external fiinote folder is then parked in
 * fiinote_temp, and the third-party and sync folders are transferred into the new home.
 * StoragePaths.restoreFromBackup builds the task with storageState at -1 and cancelRequested
 * cleared.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class RestoreTask implements Task {

    private Boolean doRestore() {
        try {
            // sourceDir is the staging folder home.bak in the data directory; an exception from
            // the copy returns false while targetDir and the external folders are still untouched.
            FileUtils.copyFile(new File(Environment.getExternalStorageDirectory(), "fiinote"), new File(sourceDir, "fiinote"), true, cancelChecker);
        } catch(Exception e) {
            return Boolean.valueOf(false);
       }
        // The old target home is deleted only after a full copy exists, and the rename then puts
        // the staged copy in its place.
        FileUtils.deleteRecursively(targetDir);
        if(!sourceDir.renameTo(targetDir))
            return Boolean.valueOf(false);
        File file = StoragePaths.getTempFile();
        file.mkdirs();
        FileUtils.deleteRecursively(new File(file, "fiinote"));
        (new File(Environment.getExternalStorageDirectory(), "fiinote")).renameTo(new File(file, "fiinote"));
        FileUtils.transferFiles(new File(Environment.getExternalStorageDirectory(), "fiinote_3rdparty"), new File(targetDir, "fiinote_3rdparty"));
        FileUtils.transferFiles(new File(Environment.getExternalStorageDirectory(), ".fiinote_sync"), new File(targetDir, ".fiinote_sync"));
        return Boolean.valueOf(true);
    }

    @Override
    public final Object execute() {
        return doRestore();
    }

    @Override
    public final void onResult(Object result) {
        StoragePaths.storageState = 0;
        Boolean bool = (Boolean)result;
        if(bool != null && bool.booleanValue()) {
            // Stores a null storage root, where MigrateTask stores the external path.
            AppSettings.setStorageRoot(null);
            FileUtils.createDialogBuilder(activity).setTitle(R.string.notice_title).setMessage(activity.getString(R.string.storage_moved).replace("%s", activity.getString(StoragePaths.checkStorage(true) == 0 ? R.string.storage_internal : R.string.storage_external))).setCancelable(false).setNegativeButton(android.R.string.ok, new StorageErrorListener(activity)).show();
            return;
        }
        if(!StoragePaths.cancelRequested)
            Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }

    final Activity activity;
    final CancelCheck cancelChecker;
    final File sourceDir;
    final File targetDir;

    RestoreTask(File file, CancelCheck cancelable, File file1, Activity activity1) {
        sourceDir = file;
        cancelChecker = cancelable;
        targetDir = file1;
        activity = activity1;
    }
}
