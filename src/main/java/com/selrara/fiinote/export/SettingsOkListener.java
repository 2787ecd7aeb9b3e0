/*
 * Handles the confirm button of the export settings dialog: saves the chosen options to
 * AppSettings, then calls the exporter's done and dismisses the dialog. Wrap, fit, image mode and
 * fit-page are saved for every type; the other settings depend on which.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

final class SettingsOkListener implements DialogInterface.OnClickListener {

    final PdfExportDialog dialog;
    final int which;
    final ExportOptions callback;

    SettingsOkListener(PdfExportDialog dialog, int which, ExportOptions callback) {
        this.dialog = dialog;
        this.which = which;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dlg, int clickWhich) {
        // Set to true when any radio other than info is checked, and saved as the export-as-image
        // flag.
        boolean colorMode = false;
        AppSettings.setExportWrap(dialog.wrapCheck.isChecked());
        AppSettings.setExportFit(dialog.fitCheck.isChecked());
        // which selects the export type. Type 4 saves folder, theme and zoom, types 3 and 4 save
        // orientation, and type 1 saves charset and line ending only when a charset list exists.
        if (which == 4) {
            AppSettings.setExportFolderIndex(dialog.folderSpinner.getSelectedItemPosition());
            // Theme position 0 turns the theme off, 2 enables it in dark mode, and any other
            // position enables it without dark.
            AppSettings.setExportThemeEnabled(dialog.themeSpinner.getSelectedItemPosition() != 0);
            AppSettings.setExportThemeDark(dialog.themeSpinner.getSelectedItemPosition() == 2);
            AppSettings.setPdfCompressLevel(dialog.zoomBar.getProgress());
        }
        if (which == 4 || which == 3) {
            AppSettings.setExportOrientation(dialog.orientationSpinner.getSelectedItemPosition());
        }
        if (dialog.charsetNames != null && which == 1) {
            AppSettings.setCharset(dialog.charsetNames[dialog.charsetSpinner.getSelectedItemPosition()]);
            // The line ending is taken from colorSpinner's position.
            AppSettings.setLineSeparator(dialog.colorSpinner.getSelectedItemPosition());
        }
        if (dialog.modeGroup.getCheckedRadioButtonId() != R.id.info) {
            colorMode = true;
        }
        AppSettings.setExportAsImage(colorMode);
        AppSettings.setExportFitPage(dialog.fitRadio.isChecked());
        // done runs before dismiss, while the dialog is still open.
        callback.done();
        dlg.dismiss();
    }
}
