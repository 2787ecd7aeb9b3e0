/*
 * Task behind HtmlExporter.start: execute renders a plain-text preview with the saved charset, or
 * the platform default when none is saved, and onResult opens the export settings dialog on that
 * file or shows an error toast.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;

import java.nio.charset.Charset;

final class PreviewTask implements Task {

    final HtmlExporter exporter;
    final Activity activity;

    PreviewTask(HtmlExporter exporter, Activity activity) {
        this.exporter = exporter;
        this.activity = activity;
    }

    @Override
    public Object execute() {
        String charset = AppSettings.getSettings((Context) null).charset == null ?
                Charset.defaultCharset().name() : AppSettings.getSettings((Context) null).charset;
        return exporter.prepare(false, false, true, 0, 0, charset, false, true, false, 0, 0);
    }

    @Override
    public void onResult(Object result) {
        // A null result means prepare found no note that loads and is not encrypted.
        PreviewResult previewResult = (PreviewResult) result;
        if (previewResult == null) {
            Toast.makeText(activity, R.string.export_error_no_valid_notes, Toast.LENGTH_LONG).show();
        } else {
            new PdfExportDialog(activity, previewResult.path, exporter, 1, 1, 0, 0).show7();
        }
    }
}
