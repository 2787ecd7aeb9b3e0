/*
 * When the export settings dialog is shown, loads the current preview first and then binds the
 * control listeners.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class SettingsShowListener implements DialogInterface.OnShowListener {

    final PdfExportDialog settingsDialog;

    SettingsShowListener(PdfExportDialog dialog) {
        this.settingsDialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        settingsDialog.loadPreview();
        settingsDialog.bindListeners();
    }
}
