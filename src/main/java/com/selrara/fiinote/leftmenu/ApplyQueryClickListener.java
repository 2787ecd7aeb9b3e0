/*
 * Sends a photo-insert request to the editor's section values. The request code depends on the
 * left menu's spinner: position 1 (show all) uses 5, and any other position uses 6.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class ApplyQueryClickListener implements View.OnClickListener {
    final LeftMenuPanel panel;
    final FiiNote note;

    ApplyQueryClickListener(LeftMenuPanel leftMenuPanel, FiiNote fiiNote) {
        this.panel = leftMenuPanel;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        int i;
        if (this.panel.spinner.getSelectedItemPosition() == 1) {
            i = 5;
        } else {
            i = 6;
        }
        this.note.sectionValues.insertPhoto(i, true, false);
    }
}
