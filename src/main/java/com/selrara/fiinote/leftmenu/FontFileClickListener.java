/*
 * Works as a two-way switch on linkToggle. While it is unselected, a click only asks
 * sectionValues.pickMedia for a .ttf file and leaves the toggle unchanged. While it is selected, a
 * click clears it, applies "0" through NoteDocument.applyDocSettings, and refreshes the status.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteDocument;

final class FontFileClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    FontFileClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        if (!this.panel.linkToggle.isSelected()) {
            this.note.sectionValues.pickMedia(9, "*.ttf");
            return;
        }
        this.panel.linkToggle.setSelected(false);
        NoteDocument.applyDocSettings(this.note, "0", false);
        this.panel.updateStatus();
    }
}
