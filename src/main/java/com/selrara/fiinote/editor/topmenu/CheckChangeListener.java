/*
 * Mirrors the editor's selection: index 0 passes true to mirrorSelection and every other index
 * passes false. Selection always returns true, and onDismiss does nothing.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class CheckChangeListener implements MenuItemListener {
    final MenuClickListener host;

    CheckChangeListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final boolean onItemSelected(int index) {
        if (index == 0) {
            this.host.menuView.activity.editor.selectionHandler.mirrorSelection(true);
        } else {
            this.host.menuView.activity.editor.selectionHandler.mirrorSelection(false);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
