/*
 * Backs up and restores the notes directory and the third-party directory. restoreStream and
 * restoreFile give a backup zip to RestoreTask, exportBackup zips the chosen directories, and
 * restoreLast swaps back the copies that a restore left in the temp restore folder as last_fiinote
 * and last_fiinote_3rdparty. hasBackup reports whether such copies exist, and restored is set by
 * RestoreConfirmListener.
 */
package com.selrara.fiinote.restore;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ZipUtil;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public final class BackupRestore {

    /**
     * The main directory is swapped first; if that fails an error is shown and the third-party
     * directory is left alone. The third-party copy is then swapped whenever it exists, and the
     * app restarts if either was swapped, with the flag true only when the main one was. Because
     * swapDirs moves the replaced directory into the backup's place, calling this again swaps the
     * two back.
     */
    public static void restoreLast(Activity context) {
        AdHelper.stop();
        File lastMain = new File(StoragePaths.getTempDir() + "restore/", "last_fiinote");
        File lastThirdParty = new File(StoragePaths.getTempDir() + "restore/", "last_fiinote_3rdparty");
        File swappedMain = null;
        File swappedThirdParty = null;

        if (lastMain.exists()) {
            if (swapDirs(
                    StoragePaths.getFiinoteDir(),
                    lastMain.getAbsolutePath(),
                    StoragePaths.getTempDir() + "restore/tmp")) {
                swappedMain = lastMain;
            } else {
                Toast.makeText(context, R.string.error_restore, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (lastThirdParty.exists()) {
            swapDirs(
                    StoragePaths.getThirdPartyDirectory(),
                    lastThirdParty.getAbsolutePath(),
                    StoragePaths.getTempDir() + "restore/tmp");
            swappedThirdParty = lastThirdParty;
        }
        if (swappedMain != null || swappedThirdParty != null) {
            FileUtils.restartApp(context, swappedMain != null);
        } else {
            Toast.makeText(context, R.string.error_no_backups, Toast.LENGTH_LONG).show();
        }
    }

    // Exchanges the primary and backup directories, using tempDir as the intermediate location.
    private static boolean swapDirs(String primary, String backup, String tempDir) {
        boolean ok = false;
        FileUtils.deleteRecursive(new File(tempDir));
        File dir = new File(primary);
        // If the primary exists but cannot be moved aside, nothing changes and false is returned.
        // If moving the backup in fails, the primary returns from tempDir. A missing primary still
        // counts as a swap: the backup moves in and true is returned.
        if (dir.exists() && !dir.renameTo(new File(tempDir))) {
        } else if (!new File(backup).renameTo(new File(primary))) {
            new File(tempDir).renameTo(new File(primary));
        } else {
            new File(tempDir).renameTo(new File(backup));
            ok = true;
        }
        return ok;
    }

    /**
     * Set by RestoreConfirmListener when the user confirms the restart after a restore.
     */
    public static boolean restored;

    /**
     * fromMain picks the loading title, otherwise the migrate title, and makes RestoreTask also
     * unpack the bundled guide and rename the calendar file.
     */
    public static void restoreStream(Activity context, InputStream in, boolean fromMain) {
        AdHelper.stop();
        TaskProgressDialog progressDialog = new TaskProgressDialog<Object>(
                context,
                fromMain ? R.string.loading : R.string.backup_migrate,
                100, null);
        progressDialog.setTask(new RestoreTask(in, progressDialog, fromMain, context));
        progressDialog.show();
    }

    /**
     * A path that cannot be opened shows an error and, when the activity is a ShareIn, closes it;
     * otherwise the file is restored as a non-main restore.
     */
    public static void restoreFile(Activity context, String path) {
        InputStream in;
        try {
            in = new FileInputStream(path);
        } catch (Exception e) {
            Toast.makeText(context, R.string.error_restore, Toast.LENGTH_LONG).show();
            if (context instanceof ShareIn) {
                context.finish();
            }
            return;
        }
        restoreStream(context, in, false);
    }

    private static final String[] exportKinds = {"notes", "tpl", "notes+tpl"};

    /**
     * kind is 1-based: 1 zips the notes, 2 the third-party directory and 3 both, and it also picks
     * the file prefix, e.g. kind 3 gives "notes+tpl" plus the sanitized formatted date and
     * ".b.zip". A kind outside 1 to 3 throws ArrayIndexOutOfBoundsException before anything is
     * zipped.
     */
    public static void exportBackup(Activity context, String dir, int kind) {
        String fileName = exportKinds[kind - 1] +
                FileUtils.sanitizeName(
                        AppFormats.format(new Date()));
        File zipFile = FileUtils.uniqueFile(dir, fileName, ".b.zip");
        AdHelper.stop();
        File[] sources;
        if (kind == 3) {
            sources = new File[]{
                    new File(StoragePaths.getFiinoteDir()),
                    new File(StoragePaths.getThirdPartyDirectory())
            };
        } else if (kind == 2) {
            sources = new File[]{new File(StoragePaths.getThirdPartyDirectory())};
        } else {
            sources = new File[]{new File(StoragePaths.getFiinoteDir())};
        }
        ZipUtil.zipWithDialog(context, sources, zipFile.getAbsolutePath());
    }

    /**
     * These are the same two copies that restoreLast swaps back.
     */
    public static boolean hasBackup() {
        return new File(StoragePaths.getTempDir() + "restore/", "last_fiinote_3rdparty").exists() ||
                new File(StoragePaths.getTempDir() + "restore/", "last_fiinote").exists();
    }

    /**
     * A missing calendar directory, or one that does not hold exactly one file, is left as it is.
     * The file is renamed to year-month with a 1-based month and no padding, e.g. month 3 of year
     * Y gives "Y-3.ntc".
     */
    public static void renameCalendarFile() {
        File calendarDir = new File(StoragePaths.getFiinoteDir() + "calendar/");
        File[] files = calendarDir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length != 1) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1.
        files[0].renameTo(new File(calendarDir,
                cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + ".ntc"));
    }
}
