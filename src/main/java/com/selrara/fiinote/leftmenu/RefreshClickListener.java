package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Records the note's settings as its folder's template, or drops them (toggleRecord).
 */
final class RefreshClickListener implements OnClickListener {
    final LeftMenuPanel4 panel;

    RefreshClickListener(LeftMenuPanel4 leftMenuPanel4) {
        this.panel = leftMenuPanel4;
    }

    @Override
    public final void onClick(View v) {
        this.panel.toggleRecord();
    }
}
