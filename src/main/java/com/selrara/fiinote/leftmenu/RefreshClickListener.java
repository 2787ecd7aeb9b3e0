package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Refreshes the note through LeftMenuPanel4.refreshNote.
 */
final class RefreshClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    RefreshClickListener(LeftMenuPanel4 leftMenuPanel4) {
        this.panel = leftMenuPanel4;
    }

    @Override
    public final void onClick(View v) {
        LeftMenuPanel4.refreshNote(this.panel);
    }
}
