/*
 * Second stage of a zip export: runs zipFiles with the file list, output path and media map held
 * by the ZipExportTask, reporting progress to the dialog it was created with. On a false or
 * missing result it shows an export-failed dialog with the hardware-failure text in red; otherwise
 * it passes the output file, its name, a generic binary MIME type and a one-element URI list to
 * FileRenameDialog.
 */
package com.selrara.fiinote.storage;

import android.graphics.Color;
import android.os.Parcelable;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.FileRenameDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

final class ZipExportCallback implements Task {
    final ZipExportTask task;
    final TaskProgressDialog dialog;

    ZipExportCallback(ZipExportTask task, TaskProgressDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public final Object execute() {
        return Boolean.valueOf(ZipUtil.zipFiles(task.files, task.outputPath, dialog, task.mediaFiles));
    }

    @Override
    public final void onResult(Object result) {
        Boolean r = (Boolean) result;
        if (r == null || !r.booleanValue()) {
            DialogUtils.showInfoDialog(task.activity, R.string.export_failed, SpanUtils.colored(task.activity.getString(R.string.hardware_failure), Color.RED));
        } else {
            File outputFile = new File(task.outputPath);
            ArrayList<Parcelable> uris = new ArrayList<Parcelable>();
            uris.add(FileUtils.getUriForFile(task.activity, outputFile));
            new FileRenameDialog(task.activity, task.requestCode, outputFile, "application/octet-stream", outputFile.getName(), uris).show();
        }
    }
}
