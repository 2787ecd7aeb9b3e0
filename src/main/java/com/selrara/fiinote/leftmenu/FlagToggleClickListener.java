/*
 * Flips lockToggle, passes its new state to NoteDocument.applyPadding for the activity, and
 * refreshes the panel status. The value comes from the toggle itself, while SaveCheckClickListener
 * derives it from the note's isCentered.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteDocument;

final class FlagToggleClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    FlagToggleClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.panel.lockToggle.setSelected(!this.panel.lockToggle.isSelected());
        NoteDocument.applyPadding(this.note, this.panel.lockToggle.isSelected(), false);
        this.panel.updateStatus();
    }
}
