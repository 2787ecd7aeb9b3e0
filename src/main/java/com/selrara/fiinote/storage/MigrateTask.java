/*
 * Moves the app's data from the internal home directory to external storage as a
 * TaskProgressDialog task: execute runs doMigrate, and onResult receives its Boolean. First the
 * fiinote folder is copied into a staging directory while the cancel checker is consulted. Then
 * the third-party and sync folders are transferred out, the staged copy replaces the external
 * fiinote folder, and the internal home is deleted. StoragePaths.migrateToExternal builds the task
 * after setting storageState to -1 and clearing cancelRequested, and onResult sets the state back
 * to 0.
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

final class MigrateTask implements Task {

    private Boolean doMigrate() {
        try {
            // Only this copy receives cancelChecker; any exception from it returns false before
            // anything outside targetDir has been changed.
            FileUtils.copyFile(new File(sourceDir, "fiinote"), new File(targetDir, "fiinote"), true, cancelChecker);
        } catch(Exception e) {
            return Boolean.valueOf(false);
        }
        FileUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "fiinote_3rdparty"));
        if(!FileUtils.transferFiles(new File(sourceDir, "fiinote_3rdparty"), new File(Environment.getExternalStorageDirectory(), "fiinote_3rdparty")))
            return Boolean.valueOf(false);
        FileUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory(), ".fiinote_sync"));
        // Unchecked: the third-party folder has left home by now, so stopping here would strand it.
        FileUtils.transferFiles(new File(sourceDir, ".fiinote_sync"), new File(Environment.getExternalStorageDirectory(), ".fiinote_sync"));
        // The old external fiinote folder is removed only now, right before the staged copy is
        // renamed into its place; targetDir lies under the external fiinote_temp folder, on the
        // same storage as the destination.
        FileUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "fiinote"));
        if(!(new File(targetDir, "fiinote")).renameTo(new File(Environment.getExternalStorageDirectory(), "fiinote")))
            return Boolean.valueOf(false);
        // The internal home is deleted only after every checked step succeeded; on any false
        // return it is left in place.
        FileUtils.deleteRecursively(sourceDir);
        return Boolean.valueOf(true);
    }

    @Override
    public final Object execute() {
        return doMigrate();
    }

    @Override
    public final void onResult(Object result) {
        // Moving the state from -1 to 0 lets checkStorage(true) below record the new layout as 1
        // or 2.
        StoragePaths.storageState = 0;
        Boolean bool = (Boolean)result;
        if(bool != null && bool.booleanValue()) {
            AppSettings.setStorageRoot(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Home was just deleted, so checkStorage(true) normally returns 1 and the message
            // names external storage; pressing OK exits the app through StorageErrorListener.
            FileUtils.createDialogBuilder(activity).setTitle(R.string.notice_title).setMessage(activity.getString(R.string.storage_moved).replace("%s", activity.getString(StoragePaths.checkStorage(true) == 0 ? R.string.storage_internal : R.string.storage_external))).setCancelable(false).setNegativeButton(android.R.string.ok, new StorageErrorListener(activity)).show();
            return;
        }
        // A failure that follows the user's cancel shows no toast.
        if(!StoragePaths.cancelRequested)
            Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }

    final Activity activity;
    final CancelCheck cancelChecker;
    final File sourceDir;
    final File targetDir;

    MigrateTask(File file, File file1, CancelCheck cancelable, Activity activity1) {
        sourceDir = file;
        targetDir = file1;
        cancelChecker = cancelable;
        activity = activity1;
    }
}
