/*
 * Calls togglePanel(false) on the note's data cache. It then calls NoteDocument.applyFontColor
 * with a null folder, 0 and mode 4, the same mode the star-only items use.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteDocument;

final class CloseAndSyncClickListener implements View.OnClickListener {
    final LeftMenuPanel panel;
    final FiiNote note;

    CloseAndSyncClickListener(LeftMenuPanel leftMenuPanel, FiiNote fiiNote) {
        this.panel = leftMenuPanel;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        this.note.dataCache.togglePanel(false);
        NoteDocument.applyFontColor(this.note, null, 0, 4);
    }
}
