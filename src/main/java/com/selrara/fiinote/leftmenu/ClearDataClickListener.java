/*
 * Opens the grid_item layout through dataCache.showPanel, then builds a LeftMenuPanel for the
 * activity. The ClearDataCallback passed along returns to the settings panel when that layout's
 * action fires.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;

final class ClearDataClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    final FiiNote note;

    ClearDataClickListener(LeftMenuPanel4 leftMenuPanel4, FiiNote fiiNote) {
        this.panel = leftMenuPanel4;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        this.note.dataCache.showPanel(R.layout.grid_item, false, true, new ClearDataCallback(this));
        new LeftMenuPanel(this.note);
    }
}
