/*
 * Opens the panel's color picker, seeded from currentNote.getStoredTime(ThemePaints.lineColor). It
 * passes a FileSelectCallback that applies the chosen color through updateStyle when the picker
 * closes.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

final class FileSelectClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    FileSelectClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.panel.showColorPicker(11, AppSettings.currentNote.getStoredTime(ThemePaints.lineColor), 255, new FileSelectCallback(this));
    }
}
