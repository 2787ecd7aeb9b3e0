/*
 * Handles the action of the panel opened by ClearDataClickListener. It switches back to the
 * editor_settings_panel layout with LeftMenuPanel3.firstHandler, builds a new LeftMenuPanel4 on
 * it, and returns false.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;

final class ClearDataCallback implements ViewCallback {
    final ClearDataClickListener click;

    ClearDataCallback(ClearDataClickListener clearDataClickListener) {
        this.click = clearDataClickListener;
    }

    @Override
    public final boolean onAction(View view, boolean back) {
        this.click.note.dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        new LeftMenuPanel4(this.click.note);
        return false;
    }
}
