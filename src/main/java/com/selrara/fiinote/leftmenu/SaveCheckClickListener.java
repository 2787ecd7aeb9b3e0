/*
 * Inverts the note's centered setting by passing the opposite of isCentered to
 * NoteDocument.applyPadding. It then refreshes the panel controls so they show the new state.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;

final class SaveCheckClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    SaveCheckClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        // applyPadding returns nothing, so the panel controls are refreshed after every toggle.
        NoteDocument.applyPadding(this.note, !AppSettings.currentNote.isCentered(), false);
        this.panel.refreshControls();
    }
}
