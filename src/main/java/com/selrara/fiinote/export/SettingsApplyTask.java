/*
 * Rebuilds the export preview as a task: execute reads the dialog's controls into a call to the
 * exporter's prepare, and onResult stores the new path and page size and reloads the preview, or
 * shows an error toast when prepare returned null.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;

final class SettingsApplyTask implements Task {

    final PdfExportDialog dialog;
    final ExportOptions callback;
    final Context context;

    SettingsApplyTask(PdfExportDialog dialog, ExportOptions callback, Context context) {
        this.dialog = dialog;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public Object execute() {
        // The info radio selects scaleMode, fitRadio sets asHtml, theme position 0 sets useColor
        // and position 2 grayscale. A charset is passed only for dialog type 1 with a charset
        // list, otherwise null.
        return callback.prepare(
                dialog.wrapCheck.isChecked(),
                dialog.fitCheck.isChecked(),
                dialog.modeGroup.getCheckedRadioButtonId() == R.id.info,
                dialog.folderSpinner.getSelectedItemPosition(),
                dialog.orientationSpinner.getSelectedItemPosition(),
                dialog.charsetNames == null || dialog.type != 1 ? null :
                        dialog.charsetNames[dialog.charsetSpinner.getSelectedItemPosition()],
                dialog.fitRadio.isChecked(),
                dialog.themeSpinner.getSelectedItemPosition() == 0,
                dialog.themeSpinner.getSelectedItemPosition() == 2,
                dialog.pageWidth,
                dialog.pageHeight);
    }

    @Override
    public void onResult(Object result) {
        PreviewResult previewResult = (PreviewResult) result;
        // Reset whether or not the refresh succeeded.
        dialog.dialogShown = false;
        if (previewResult != null) {
            dialog.path = previewResult.path;
            dialog.pageWidth = previewResult.width;
            dialog.pageHeight = previewResult.height;
            dialog.loadPreview();
        } else {
            Toast.makeText(context, R.string.export_preview_error, Toast.LENGTH_LONG).show();
        }
    }
}
