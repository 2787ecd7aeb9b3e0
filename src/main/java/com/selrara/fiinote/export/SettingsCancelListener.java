/*
 * Cancel listener for the export settings dialog that holds the dialog and its exporter; onCancel
 * has an empty body.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnCancelListener {

    final PdfExportDialog owner;
    final ExportOptions callback;

    SettingsCancelListener(PdfExportDialog owner, ExportOptions callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
