package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Flips hideToggle and stores it in the note's hasImages flag.
 */
final class WordWrapToggleClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    WordWrapToggleClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    /**
     * The toggle is flipped first, so its new state is the value compared and stored below.
     */
    @Override
    public final void onClick(View v) {
        this.panel.hideToggle.setSelected(!this.panel.hideToggle.isSelected());
        FiiNote activity = this.note;
        boolean selected = this.panel.hideToggle.isSelected();
        // The flag is written, and the note marked dirty, only when it differs from the toggle.
        // Only then is the activity relaid out, so a matching flag causes no layout pass.
        if (AppSettings.currentNote.hasImages != selected) {
            AppSettings.currentNote.hasImages = selected;
            AppSettings.currentNote.dirty = true;
            activity.relayout();
        }
    }
}
