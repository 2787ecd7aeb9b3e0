/*
 * Restores a backup zip and reports the outcome. restoreInBackground unpacks the stream into the
 * temp restore folder, then moves the unpacked fiinote and fiinote_3rdparty folders into place,
 * keeping the replaced ones as last_fiinote and last_fiinote_3rdparty for restoreLast. The
 * notesDir and thirdPartyDir fields record which parts the backup held and still count, and
 * onResult, undoNotes and RestoreConfirmListener read them. On success a main-screen restore
 * reloads storage and starts a ThumbnailTask, while other restores ask for a restart.
 */
package com.selrara.fiinote.restore;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ZipUtil;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.InputStream;

final class RestoreTask implements Task {

    final InputStream input;
    final TaskProgressDialog progress;
    final Activity activity;
    final boolean fromMain;
    /**
     * Null when the backup has no notes, after undoNotes, or when an exception leaves the notes
     * unmoved.
     */
    File notesDir;
    File thirdPartyDir;

    RestoreTask(InputStream input, TaskProgressDialog progress, boolean fromMain, Activity context) {
        this.input = input;
        this.progress = progress;
        this.fromMain = fromMain;
        this.activity = context;
    }

    private Boolean restoreInBackground() {
        try {
            File restoreDir = new File(StoragePaths.getTempDir() + "restore/");
            FileUtils.deleteRecursive(restoreDir);
            restoreDir.mkdirs();
            FileUtils.prepareDir(StoragePaths.getTempFile());

            // A null result from unzip stops the restore before any live directory is touched.
            if (ZipUtil.unzip(input, restoreDir.getAbsolutePath(), "fiinote_3rdparty", restoreDir.getAbsolutePath(), progress) == null) {
                return false;
            }

            // The bundled guide.zip is unpacked into the same folder; a missing or unreadable
            // guide is ignored.
            if (fromMain) {
                try {
                    InputStream guide = activity.getAssets().open("guide.zip");
                    ZipUtil.unzip(guide, restoreDir.getAbsolutePath(), "fiinote_3rdparty", restoreDir.getAbsolutePath(), null);
                } catch (Exception e) {}
            }

            notesDir = new File(restoreDir, "fiinote");
            thirdPartyDir = new File(restoreDir, "fiinote_3rdparty");

            // Current notes are moved aside to last_fiinote before the unpacked ones move in. If
            // they cannot be moved aside, the unpacked data is deleted and the live notes are
            // unchanged; if moving in fails, last_fiinote is renamed back.
            if (notesDir.exists()) {
                File primary = new File(StoragePaths.getFiinoteDir());
                if (primary.exists() && !primary.renameTo(new File(restoreDir, "last_fiinote"))) {
                    FileUtils.deleteRecursive(restoreDir);
                    return false;
                }
                if (!notesDir.renameTo(new File(StoragePaths.getFiinoteDir()))) {
                    new File(restoreDir, "last_fiinote").renameTo(new File(StoragePaths.getFiinoteDir()));
                    return false;
                }
                FileUtils.prepareDir(new File(StoragePaths.getFiinoteDir()));
            } else {
                notesDir = null;
            }

            if (thirdPartyDir.exists()) {
                File tp = new File(StoragePaths.getThirdPartyDirectory());
                // This step runs after the notes have already been replaced, so a failure here
                // puts the previous notes back before returning false.
                if (tp.exists() && !tp.renameTo(new File(restoreDir, "last_fiinote_3rdparty"))) {
                    undoNotes(restoreDir);
                    return false;
                }
                if (!thirdPartyDir.renameTo(new File(StoragePaths.getThirdPartyDirectory()))) {
                    new File(restoreDir, "last_fiinote_3rdparty").renameTo(new File(StoragePaths.getThirdPartyDirectory()));
                    undoNotes(restoreDir);
                    return false;
                }
            } else {
                thirdPartyDir = null;
            }

            // At least one part must have been present; a zip with neither folder is deleted and
            // reported through both fields being null.
            if (notesDir != null || thirdPartyDir != null) {
                if (fromMain) {
                    BackupRestore.renameCalendarFile();
                }
                return true;
            }
            FileUtils.deleteRecursive(restoreDir);
            return false;
        } catch (Exception e) {
            // Only the parts already moved into place stay set, so onResult reports a restore
            // error for them and "no notes in backup" when nothing was moved.
            if (notesDir != null && notesDir.exists()) {
                notesDir = null;
            }
            if (thirdPartyDir != null && thirdPartyDir.exists()) {
                thirdPartyDir = null;
            }
            return false;
        }
    }

    // Moves the extracted notes back to restore/ and the replaced ones back into place.
    private void undoNotes(File restoreDir) {
        // Runs only when notes were moved in. If the new notes cannot be moved out, they stay and
        // notesDir stays set, so onResult reports a restore error.
        if (notesDir != null && new File(StoragePaths.getFiinoteDir()).renameTo(notesDir)) {
            new File(restoreDir, "last_fiinote").renameTo(new File(StoragePaths.getFiinoteDir()));
            notesDir = null;
        }
    }

    @Override
    public Object execute() {
        return restoreInBackground();
    }

    @Override
    public void onResult(Object result) {
        Boolean ok = (Boolean) result;
        // Both null covers an empty backup and any exception before a part was moved. On the main-screen path, every
        // failure stays silent.
        if (notesDir == null && thirdPartyDir == null) {
            if (!fromMain) {
                Toast.makeText(activity, R.string.error_no_notes_in_backup, Toast.LENGTH_LONG).show();
                if (activity instanceof ShareIn) {
                    activity.finish();
                }
            }
        } else if (ok != null && ok.booleanValue()) {
            // Templates and storage are reloaded. Status 0 goes on to thumbnails, 3 restarts the
            // editor and closes this activity, 2 shows the corrupted-note message with the note's
            // file name, and any other status shows the help dialog for it.
            if (fromMain) {
                TemplateStore.getInstance().invalidate();
                ((FiiNote) activity).status = NoteStorage.initStorage(activity, false);
                if (((FiiNote) activity).status != 0) {
                    NoteStorage.resetAll();
                    if (((FiiNote) activity).status == 3) {
                        ((FiiNote) activity).restartEditor();
                        activity.finish();
                    } else if (((FiiNote) activity).status == 2) {
                        DialogUtils.showMessageDialog(activity, activity.getString(R.string.error_corrupted_note),
                                FileUtils.lastSegment(((FiiNote) activity).notePath));
                    } else {
                        DialogUtils.showHelpDialog(activity, ((FiiNote) activity).status);
                    }
                } else {
                    // fromMain is always true here, so the loading title is used.
                    TaskProgressDialog thumbDialog = new TaskProgressDialog<Object>(
                            activity,
                            fromMain ? R.string.loading : R.string.backup_migrate,
                            100, null);
                    thumbDialog.setTask(new ThumbnailTask(this));
                    thumbDialog.show();
                }
            } else {
                // The prompt cannot be cancelled; its OK button restarts the app through
                // RestoreConfirmListener.
                FileUtils.newDialogBuilder(activity)
                        .setTitle(R.string.backup_restore)
                        .setMessage(R.string.restart_required)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, new RestoreConfirmListener(this))
                        .show();
            }
        } else if (!fromMain) {
            Toast.makeText(activity, R.string.error_restore, Toast.LENGTH_LONG).show();
            if (activity instanceof ShareIn) {
                activity.finish();
            }
        }
    }
}
