/*
 * Flips syncToggle, applies its state with NoteDocument.applyRtl, and refreshes the panel status.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteDocument;

final class HardwareAccelClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    HardwareAccelClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        // Below API level 14 nothing changes. The needs_android_version message has its %d slot
        // replaced with 4.0, the Android release that introduced API level 14.
        if (Build.VERSION.SDK_INT < 14) {
            this.note.showMessage((CharSequence) this.note.getString(R.string.needs_android_version).replace("%d", "4.0"), 1);
            return;
        }
        this.panel.syncToggle.setSelected(!this.panel.syncToggle.isSelected());
        NoteDocument.applyRtl(this.note, this.panel.syncToggle.isSelected());
        this.panel.updateStatus();
    }
}
