/*
 * Flips wrapToggle and passes its state to NoteDocument.applyBoldMode. It then retints
 * assignButton from the note's stored ThemePaints.lineColor value and refreshes the panel status.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.wxapi.InputHost;

final class StarToggleClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    StarToggleClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.panel.wrapToggle.setSelected(!this.panel.wrapToggle.isSelected());
        // The cast needs the activity to implement InputHost at runtime; otherwise a
        // ClassCastException is thrown.
        NoteDocument.applyBoldMode((InputHost) this.note, this.panel.wrapToggle.isSelected(), false);
        FileUtils.setTint(this.panel.assignButton, AppSettings.currentNote.getStoredTime(ThemePaints.lineColor));
        this.panel.updateStatus();
    }
}
