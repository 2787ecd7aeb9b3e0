/*
 * On a click, shows the editor settings panel layout through the activity's dataCache, passing
 * LeftMenuPanel3's shared handler. It then builds a LeftMenuPanel4 for the activity; the new
 * instance is not kept.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class OpenDialogClickListener implements View.OnClickListener {
    final ReadingSettingsPanel panel;
    final FiiNote activity;

    OpenDialogClickListener(final ReadingSettingsPanel panel, FiiNote fiiNote) {
        this.panel = panel;
        this.activity = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        // showPanel runs before LeftMenuPanel4 is constructed.
        this.activity.dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        new LeftMenuPanel4(this.activity);
    }
}
