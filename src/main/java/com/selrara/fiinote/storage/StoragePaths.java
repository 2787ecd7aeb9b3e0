/*
 * Resolves where the app keeps its data: the internal home directory under the app's files
 * directory when it exists, otherwise the external storage root, with the fiinote, temp,
 * third-party and sync paths derived from that root. The choice is cached in storageState, where 1
 * means home exists, 2 means it does not, 0 means not yet known, and -1 stops the cache from
 * updating so every check goes to the file system. migrateToExternal and restoreFromBackup lock
 * the state at -1, clear cancelRequested and start a progress dialog whose task sets the state
 * back to 0.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

public final class StoragePaths
{
    // The external storage directory.
    public static final File externalStorageDir = Environment.getExternalStorageDirectory();

    /**
     * Ends with a slash, so names can be appended directly.
     */
    public static final String externalRootDir = externalStorageDir + "/";

    // Returns the location of the fiinote_3rdparty folder.
    public static String getThirdPartyPath(Context context) {
        // Environment.isExternalStorageRemovable needs API level 9, so older systems get the full
        // path. Newer ones get homeDir for internal data, or else a resource label naming the
        // storage. new File(homeDir) drops the trailing slash, so ".../files/home/" yields
        // ".../files/home/fiinote_3rdparty".
        if(Build.VERSION.SDK_INT < 9)
            return getThirdPartyDirectory();
        else
            return ((StoragePaths.checkStorage(false) == 0) ? (new File(StoragePaths.homeDir)) : (!Environment.isExternalStorageRemovable() ? context.getString(R.string.path_internal_storage) : context.getString(R.string.path_removable_storage))) + "/fiinote_3rdparty";
    }

    // Returns the location of the fiinote folder.
    public static String getFiinoteRootPath(Context context) {
        // Same choice as getThirdPartyPath, ending in "/fiinote".
        if(Build.VERSION.SDK_INT < 9)
            return getFiinoteDir();
        else
            return ((StoragePaths.checkStorage(false) == 0) ? (new File(StoragePaths.homeDir)) : (!Environment.isExternalStorageRemovable() ? context.getString(R.string.path_internal_storage) : context.getString(R.string.path_removable_storage))) + "/fiinote";
    }

    // Copies internal storage directory to external storage.
    public static void migrateToExternal(Activity activity) {
        AdHelper.stop();
        // Fetched before the state becomes -1, because getHomeDirectory resets a -1 state to 0
        // when given a context.
        File sourceDir = getHomeDirectory(activity);
        storageState = -1;
        // The staging directory lies under external fiinote_temp and is emptied and recreated
        // before each run.
        File targetDir = new File(getTempFile(), "fiinote_home");
        FileUtils.deleteRecursively(targetDir);
        targetDir.mkdirs();
        TaskProgressDialog dialog = new TaskProgressDialog(activity, R.string.please_wait_label, -1, null);
        // Cleared before the dialog appears so a cancel from an earlier run does not stop this
        // one.
        cancelRequested = false;
        CancelCheck checker = new MigrateCancelChecker();
        DialogUtils.addCancelButton(activity, dialog, new MigrateDialogListener(dialog));
        dialog.setTask(new MigrateTask(sourceDir, targetDir, checker, activity));
        dialog.show();
    }

    // Returns the fiinote folder under the current root.
    public static String getFiinoteDir() {
        return getRootDir() + "fiinote/";
    }

    private static String homeDir;
    private static String dataDir;

    // Copies the external fiinote folder into internal storage at the given directory
    // and moves the external one into the temp folder.
    public static void restoreFromBackup(Activity activity, File targetDir) {
        AdHelper.stop();
        storageState = -1;
        // The staging folder home.bak is made in the data directory, next to home, and emptied
        // first.
        File dstDir = new File(dataDir, "home.bak");
        FileUtils.deleteRecursively(dstDir);
        dstDir.mkdirs();
        TaskProgressDialog dialog = new TaskProgressDialog(activity, R.string.please_wait_label, -1, null);
        cancelRequested = false;
        CancelCheck checker = new RestoreCancelChecker();
        DialogUtils.addCancelButton(activity, dialog, new RestoreDialogListener(dialog));
        dialog.setTask(new RestoreTask(dstDir, checker, targetDir, activity));
        dialog.show();
    }

    // Records whether the home directory exists (1) or not (2),
    // unless the state is -1.
    public static void setStorageState(boolean exists) {
        // A -1 state is never overwritten here.
        if(exists) {
            if(storageState != -1)
                storageState = 1;
        } else if(storageState != -1)
            storageState = 2;
    }

    public static String getRootDir() {
        // Both possible roots end with '/', so callers append names directly.
        return checkStorage(false) == 0 ? homeDir : externalRootDir;
    }

    // Returns 0 when the internal home directory exists, 1 otherwise;
    // the cached state is used unless force is set.
    public static int checkStorage(boolean force) {
        // The first call, before any context is known, uses the fixed data path and sets the state
        // to -1, so results are not cached until getHomeDirectory or initDirs receives a context.
        if(dataDir == null) {
            storageState = -1;
            dataDir = Environment.getDataDirectory() + "/data/com.selrara.fiinote/files";
            homeDir = (new File(dataDir, "home")) + "/";
        } else {
            if(!force) {
                if(storageState == 1)
                    return 0;
                if(storageState == 2)
                    return 1;
            }
        }
        // Without force, a cached state skips this check: state 2 returns 1 without touching the
        // disk.
        if((new File(homeDir)).exists()) {
            if(storageState != -1)
                storageState = 1;
            return 0;
        } else {
            if(storageState != -1)
                storageState = 2;
            return 1;
        }
    }

    public static File getHomeDirectory(Context context) {
        // A -1 state, whether from the first checkStorage call or from a running migration or
        // restore, is replaced by the context's files directory and a state of 0.
        if((dataDir == null || storageState == -1) && context != null) {
            File file3 = context.getFilesDir();
            if(file3 != null) {
                dataDir = file3.getAbsolutePath();
                homeDir = (new File(dataDir, "home")) + "/";
                storageState = 0;
            }
        }
        // Without a context, the fixed data path is used and the state stays locked at -1.
        if(dataDir == null) {
            dataDir = Environment.getDataDirectory() + "/data/com.selrara.fiinote/files";
            homeDir = (new File(dataDir, "home")) + "/";
            storageState = -1;
        }
        return new File(homeDir);
    }

    public static void initDirs(Context context) {
        // Same as the first half of getHomeDirectory, with no fallback when the context is
        // missing.
        if((dataDir == null || storageState == -1) && context != null) {
            File file3 = context.getFilesDir();
            if(file3 != null) {
                dataDir = file3.getAbsolutePath();
                homeDir = (new File(dataDir, "home")) + "/";
                storageState = 0;
            }
        }
    }

    /**
     * Shared by both tasks' cancel checkers and dialog listeners; set false when a task starts and
     * true on cancel.
     */
    static boolean cancelRequested = false;
    /**
     * Public and written from outside the class, including by both tasks' onResult.
     */
    public static int storageState = 0;

    public static File getTempFile() {
        // Always on external storage, unlike getTempDir, which follows the current root.
        return new File(externalRootDir + "fiinote_temp");
    }

    public static String getTempDir() {
        return getRootDir() + "fiinote_temp/";
    }

    public static String getEmotionDir() {
        return getRootDir() + "fiinote_3rdparty/fiinote_emotion/";
    }

    public static String getTemplateDir() {
        return getRootDir() + "fiinote_3rdparty/fiinote_template/";
    }

    public static String getBackgroundDir() {
        return getRootDir() + "fiinote_3rdparty/fiinote_template/background/";
    }

    public static String getFontsDir() {
        return getRootDir() + "fiinote_3rdparty/fiinote_template/fonts/";
    }

    public static String getThirdPartyDirectory() {
        return getRootDir() + "fiinote_3rdparty/";
    }

    public static int getStorageState() {
        // Returns checkStorage's 0 or 1, not the raw storageState field.
        return checkStorage(false);
    }

    public static File getFiinoteFile() {
        // Always points at external storage, whatever the current root; getSyncFile does the same.
        return new File(externalRootDir + "fiinote/");
    }

    public static String getSyncDir() {
        return getRootDir() + ".fiinote_sync/";
    }

    public static File getSyncFile() {
        return new File(externalRootDir + ".fiinote_sync/");
    }

    public static String getTempSyncDir() {
        return getRootDir() + ".fiinote_sync/temp/";
    }
}
