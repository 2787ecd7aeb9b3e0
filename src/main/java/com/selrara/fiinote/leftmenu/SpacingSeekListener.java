/*
 * Drives the indent seek bar in steps of 10. On release, the position times 10 is applied through
 * NoteDocument.applyIndent; zoomText shows that amount multiplied by the screen density.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;

final class SpacingSeekListener implements OnSeekBarChangeListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    SpacingSeekListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Example: position 3 at density 2.0 shows 60 here. On release, 30 is applied and the
            // label stays at 60.
            this.panel.zoomText.setText(this.note.getString(R.string.indent_format).replace("%s", "" + ((int) (progress * 10 * AppSettings.density))));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress() * 10;
        this.panel.zoomText.setText(this.note.getString(R.string.indent_format).replace("%s", "" + ((int) (progress * AppSettings.density))));
        NoteDocument.applyIndent(this.note, progress, false);
        this.panel.updateStatus();
    }
}
