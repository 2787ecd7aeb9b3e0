/*
 * Opens a file picker through pickFileWithFlag, with request code 14 when the left menu's spinner
 * is at position 1 and 15 otherwise, and false as the flag.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SearchClickListener implements View.OnClickListener {
    final LeftMenuPanel panel;
    final FiiNote note;

    SearchClickListener(LeftMenuPanel leftMenuPanel, FiiNote fiiNote) {
        this.panel = leftMenuPanel;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        this.note.sectionValues.pickFileWithFlag(this.panel.spinner.getSelectedItemPosition() == 1 ? 14 : 15, false);
    }
}
