/*
 * ViewCallback that ContextMenuListener2 passes to showPanel for its baseIndex + 1 action. When
 * invoked, it opens the editor settings panel with LeftMenuPanel3.firstHandler as listener, builds
 * a LeftMenuPanel4 on the host and returns false. The host must be a FiiNote, or the casts throw.
 */
package com.selrara.fiinote.editor.core;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;

final class SettingsMenuCallback implements ViewCallback {
    final ContextMenuListener2 parent;

    /**
     * Creates a new SettingsMenuCallback.
     *
     * @param contextMenuListener the parent context menu listener
     */
    SettingsMenuCallback(ContextMenuListener2 contextMenuListener) {
        this.parent = contextMenuListener;
    }

    @Override
    public final boolean onAction(View view, boolean z) {
        ((FiiNote) this.parent.outer.host).dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        new LeftMenuPanel4((FiiNote) this.parent.outer.host);
        return false;
    }
}
