/*
 * Opens the panel's color picker, seeded with the note's current text color. It passes an
 * ExportCallback that applies the chosen color as part of the font set when the picker closes.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ExportClickListener3 implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    ExportClickListener3(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.panel.showColorPicker(10, AppSettings.currentNote.getTextColor(), 0, new ExportCallback(this));
    }
}
