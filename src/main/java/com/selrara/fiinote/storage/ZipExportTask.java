/*
 * First stage of a zip export: execute walks the inputs to count how many entries the archive will
 * get, and onResult opens a second progress dialog sized to that count which runs
 * ZipExportCallback. Each regular file under files counts once, as does each path in every media
 * set, the same units by which writeEntries advances the bar.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

final class ZipExportTask implements Task {
final Activity activity;
final int requestCode;
final String outputPath;
final File[] files;
final HashMap mediaFiles;
private int progressTotal;

ZipExportTask(File[] files, HashMap mediaFiles, Activity activity, String outputPath, int requestCode) {
    this.files = files;
    this.mediaFiles = mediaFiles;
    this.activity = activity;
    this.outputPath = outputPath;
    this.requestCode = requestCode;
}

@Override
public final Object execute() {
    File[] files = this.files;
    for (File file : files) {
        this.progressTotal += ZipUtil.countFiles(file);
    }
    if (mediaFiles != null) {
        for (HashSet<String> sets : (Collection<HashSet>) mediaFiles.values()) {
            progressTotal += sets.size();
        }
    }
    return Boolean.valueOf(true);
}

@Override
public final void onResult(Object result) {
    TaskProgressDialog<Boolean> dialog = new TaskProgressDialog<Boolean>(activity, R.string.exporting, progressTotal, null);
    dialog.setTask(new ZipExportCallback(this, dialog));
    dialog.show();
}
}
