/*
 * Handles a tap on the second bound left-menu item by passing the binder's activity and the shared
 * LeftMenuPanel3.firstHandler to LeftMenuLauncher.launch.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class SecondItemClickListener implements View.OnClickListener {
    final LeftMenuItemBinder parent;

    SecondItemClickListener(LeftMenuItemBinder parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        LeftMenuLauncher.launch(parent.act, LeftMenuPanel3.firstHandler);
    }
}
