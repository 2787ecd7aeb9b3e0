/*
 * Drives the line-height seek bar. During user drags, alignText shows the matching
 * AppSettings.spacingLabels entry; on release the label is rewritten, and the position goes to
 * NoteDocument.applyLineHeight before the status refreshes.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;

final class FontSizeSeekListener implements OnSeekBarChangeListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    FontSizeSeekListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label; programmatic progress changes are ignored here.
        if (fromUser) {
            this.panel.alignText.setText(this.note.getString(R.string.alignment_format).replace("%s", AppSettings.spacingLabels[progress]));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The position is used directly as an index into spacingLabels, so the bar's range must
        // not exceed that array's length.
        this.panel.alignText.setText(this.note.getString(R.string.alignment_format).replace("%s", AppSettings.spacingLabels[progress]));
        NoteDocument.applyLineHeight(this.note, progress, false);
        this.panel.updateStatus();
    }
}
