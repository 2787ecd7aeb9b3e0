/*
 * Given to InputCallbacksImpl when MoveDownListener opens the macro text dialog. After the text is
 * saved or cleared, it passes LeftMenu.getTypeNamesWithAdd() to updateItems on the macro dialog's
 * g.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.leftmenu.LeftMenu;

final class MacroRefreshListener implements View.OnClickListener {
    final MoveDownListener owner;

    MacroRefreshListener(MoveDownListener moveDownListener) {
        this.owner = moveDownListener;
    }
    
    @Override
    public final void onClick(View v) {
        this.owner.owner.g.updateItems(LeftMenu.getTypeNamesWithAdd());
    }
}
