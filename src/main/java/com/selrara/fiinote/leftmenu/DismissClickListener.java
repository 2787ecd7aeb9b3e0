/*
 * Refreshes the panel status on each click, then calls toggleRecord only while recordToggle is
 * unselected. The constructor always sets dismissOnClick to true, so the toggle state alone
 * decides.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.View.OnClickListener;

final class DismissClickListener implements OnClickListener {
    final boolean dismissOnClick;

    final LeftMenuPanel4 panel;

    DismissClickListener(LeftMenuPanel4 leftMenuPanel4) {
        this.dismissOnClick = true;
        this.panel = leftMenuPanel4;
    }

    @Override
    public final void onClick(View v) {
        this.panel.updateStatus();
        if (this.dismissOnClick && !this.panel.recordToggle.isSelected()) {
            this.panel.toggleRecord();
        }
    }
}
