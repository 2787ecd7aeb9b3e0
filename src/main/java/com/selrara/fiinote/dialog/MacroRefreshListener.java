package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.leftmenu.LeftMenu;

/**
 * Refreshes the group's items after the shortcut text is replaced or cleared from the input
 * dialog.
 */
final class MacroRefreshListener implements View.OnClickListener {
    final MoveUpListener owner;

    MacroRefreshListener(MoveUpListener moveUpListener) {
        this.owner = moveUpListener;
    }
    
    @Override
    public final void onClick(View v) {
        this.owner.owner.g.updateItems(LeftMenu.getTypeNamesWithAdd());
    }
}
