/*
 * Opens a media picker for images. The request code is 7 when the left menu's spinner is at
 * position 1 and 8 otherwise. The filter is a semicolon-separated list of jpg, png, gif and bmp
 * patterns.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class InsertImageClickListener implements View.OnClickListener {
    final LeftMenuPanel panel;
    final FiiNote note;

    InsertImageClickListener(LeftMenuPanel leftMenuPanel, FiiNote fiiNote) {
        this.panel = leftMenuPanel;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        int i;
        if (this.panel.spinner.getSelectedItemPosition() == 1) {
            i = 7;
        } else {
            i = 8;
        }
        this.note.sectionValues.pickMedia(i, "*.jpg;*.png;*.gif;*.bmp");
    }
}
