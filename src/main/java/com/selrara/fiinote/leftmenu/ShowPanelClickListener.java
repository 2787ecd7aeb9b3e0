/*
 * Switches the menu to the note_type_panel layout with LeftMenuPanel3.firstHandler as its
 * callback. Once that layout is shown, it builds a NoteTypePanel for the activity.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;

final class ShowPanelClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    ShowPanelClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.note.dataCache.showPanel(R.layout.note_type_panel, false, true, LeftMenuPanel3.firstHandler);
        new NoteTypePanel(this.note);
    }
}
