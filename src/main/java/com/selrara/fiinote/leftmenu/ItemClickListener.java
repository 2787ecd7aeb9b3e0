/*
 * Opens one fixed folder of the panel's note through NoteDocument.applyFontColor. Mode 3 is used
 * when showAll is true and mode 4 when it is false.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.NoteDocument;

final class ItemClickListener implements View.OnClickListener {
    final LeftMenuPanel panel;
    private String folder;
    private boolean showAll;

    public ItemClickListener(LeftMenuPanel leftMenuPanel, String str, boolean z) {
        this.panel = leftMenuPanel;
        this.folder = str;
        this.showAll = z;
    }

    @Override
    public final void onClick(View view) {
        NoteDocument.applyFontColor(this.panel.note, this.folder, 0, this.showAll ? 3 : 4);
    }
}
