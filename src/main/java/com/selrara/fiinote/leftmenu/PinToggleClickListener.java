package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Flips fontToggle, updates currentNote from the activity's viewWidth, and refreshes the panel
 * status.
 */
final class PinToggleClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    PinToggleClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.panel.fontToggle.setSelected(!this.panel.fontToggle.isSelected());
        // Turning the toggle off stores viewWidth divided by density through updateScrollY; for
        // example, 1080 at density 3 gives 360. Turning it on sets the text scale from
        // scaleToPixels(viewWidth) and stores 0.
        if (!this.panel.fontToggle.isSelected()) {
            AppSettings.currentNote.updateScrollY((int) (this.note.viewWidth / AppSettings.density));
        } else {
            AppSettings.currentNote.setTextScale(AppSettings.currentNote.scaleToPixels(this.note.viewWidth));
            AppSettings.currentNote.updateScrollY(0);
        }
        this.panel.updateStatus();
    }
}
