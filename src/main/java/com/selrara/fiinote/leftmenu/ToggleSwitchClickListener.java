/*
 * Flips toggleCheck and stores 1 when checked or 2 when not through currentNote.updateRotation. It
 * then enables zoomSeek only while the note is not rotated and refreshes the status.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class ToggleSwitchClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    ToggleSwitchClickListener(LeftMenuPanel4 leftMenuPanel4) {
        this.panel = leftMenuPanel4;
    }

    @Override
    public final void onClick(View v) {
        this.panel.toggleCheck.setChecked(!this.panel.toggleCheck.isChecked());
        AppSettings.currentNote.updateRotation(this.panel.toggleCheck.isChecked() ? 1 : 2);
        FileUtils.setViewEnabled(this.panel.zoomSeek, !AppSettings.currentNote.isRotated());
        this.panel.updateStatus();
    }
}
