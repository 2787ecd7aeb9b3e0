/*
 * Rebuilds the export preview whenever an attached spinner reports a selection, using the dialog's
 * context and listener; losing a selection does nothing.
 */
package com.selrara.fiinote.export;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    final PdfExportDialog dialog;

    SpinnerSelectListener(PdfExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        PdfExportDialog.refreshPreview(dialog, dialog.context, dialog.listener);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
