/*
 * Flips a CheckedTextView's checked state on each click, then asks the owning PdfExportDialog to
 * rebuild its preview from the current settings.
 */
package com.selrara.fiinote.export;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckedClickListener implements View.OnClickListener {

    final PdfExportDialog dialog;

    CheckedClickListener(PdfExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        CheckedTextView ctv = (CheckedTextView) v;
        ctv.setChecked(!ctv.isChecked());
        PdfExportDialog.refreshPreview(dialog, dialog.context, dialog.listener);
    }
}
