package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * After the note's settings were saved as a template, the panel shows the new state.
 */
final class SaveTemplateCallback implements View.OnClickListener {
    final LeftMenuPanel4 panel;

    SaveTemplateCallback(LeftMenuPanel4 leftMenuPanel4) {
        this.panel = leftMenuPanel4;
    }

    @Override
    public final void onClick(View v) {
        this.panel.refreshControls();
    }
}
