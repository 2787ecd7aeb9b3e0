/*
 * Selection toolbar menu listener: index 0 calls setInputMode(true), index 1 calls
 * setInputMode(false), and any other index opens the input controller's options.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class ToggleMenuListener implements MenuItemListener {
    final SelectionToolbar owner;

    ToggleMenuListener(SelectionToolbar toolbar) {
        this.owner = toolbar;
    }

    @Override
    public final void onDismiss() {
    }

	@Override
	public final boolean onItemSelected(int index) {
        if(index == 0) {
            owner.host.setInputMode(true);
        } else if(index == 1) {
            owner.host.setInputMode(false);
        } else {
            owner.host.getInputController().showOptions();
        }
		return true;
	}
}
