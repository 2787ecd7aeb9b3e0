/*
 * Drives the zoom seek bar. LeftMenuPanel4.progressToZoom turns positions into percentages shown
 * on toggleCheck, with values from 97 to 103 treated as 100. On release, the percentage divided by
 * the note's scaleFactor for viewWidth goes to NoteDocument.applyZoom.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;

final class ZoomSeekListener implements OnSeekBarChangeListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    ZoomSeekListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int value = LeftMenuPanel4.progressToZoom(progress);
            // Values close to 100% are shown as 100%
            int shown = value >= 97 && value <= 103 ? 100 : value;
            this.panel.toggleCheck.setText(this.note.getString(R.string.zoom_label) + ": " + shown + "%");
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int value = LeftMenuPanel4.progressToZoom(seekBar.getProgress());
        // On release the snap becomes real and the bar jumps to defaultZoomProgress. That
        // setProgress call reaches onProgressChanged with fromUser false, so only the next line
        // writes the label.
        if (value != 100 && value >= 97 && value <= 103) {
            value = 100;
            seekBar.setProgress(LeftMenuPanel4.defaultZoomProgress());
        }
        this.panel.toggleCheck.setText(this.note.getString(R.string.zoom_label) + ": " + value + "%");
        // Example: 98 snaps to 100, and with a scaleFactor of 1.25 the int cast passes 80.
        NoteDocument.applyZoom(this.note, (int) (((float) value) / AppSettings.currentNote.scaleFactor(this.note.viewWidth)));
        this.panel.updateStatus();
    }
}
