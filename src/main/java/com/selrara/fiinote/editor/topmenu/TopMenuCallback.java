/*
 * Handles the editor's top menu. Positions 0 to 4 create a note, open the folder menu, insert a
 * page, search notes or toggle full screen. Any other position shows the account panel and creates
 * a LeftMenuPanel3. Nothing happens without a current note, and dismissal clears the anchor's
 * selected state.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class TopMenuCallback implements MenuItemListener {
	final TopMenuController owner;
	final View anchorView;

	TopMenuCallback(TopMenuController controller, View anchor) {
		owner = controller;
		anchorView = anchor;
	}

	@Override
	public final void onDismiss() {
		anchorView.setSelected(false);
	}

	@Override
	public final boolean onItemSelected(int itemIndex) {
		boolean handled = true;
		FiiNote editor = owner.editor;
		if (AppSettings.currentNote != null) {
			if (itemIndex == 0) {
				editor.newNote();
			} else {
				if (itemIndex == 1) {
					TopMenuController.showFolderMenu(owner, anchorView, true);
				} else if (itemIndex == 2) {
					editor.insertPage();
				} else if (itemIndex == 3) {
					editor.searchNotes();
				} else {
					if (itemIndex != 4) {
						if (editor instanceof FiiNote) {
							editor.dataCache.showPanel(R.layout.account_panel, true, true, null);
							new LeftMenuPanel3(editor, false);
						}
					} else {
						if (editor instanceof FiiNote) {
							editor.toggleFullScreen(true, false);
						}
						// Full screen is the only choice reported as not handled, so it returns
						// false.
						handled = false;
					}
				}
			}
		}

		return handled;
	}
}
