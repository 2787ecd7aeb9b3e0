package com.selrara.fiinote.editor.core;

import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Clicks in the selection's menu. With an edit item at index 0, the group item moves to index 1.
 */
final class MenuItemCallback implements MenuItemListener {

	final SelectionHandler owner;
	final boolean withCloseItem;
	final View anchor;

	MenuItemCallback(SelectionHandler owner, boolean withCloseItem, View anchor) {
		this.owner = owner;
		this.withCloseItem = withCloseItem;
		this.anchor = anchor;
	}

	@Override
	public boolean onItemSelected(int item) {
		int index = item;
		final int voiceIndex;
		if (!withCloseItem) {
			voiceIndex = 0;
		} else {
			voiceIndex = 1;
			if (item == 0) {
				owner.note.toggleMenu(anchor);
				return true;
			}
		}
		
		// The group item only shows a toast when toggleGroup() returns false and the note is locked.
		if (index == voiceIndex) {
			if (!owner.toggleGroup() && AppSettings.currentNote.readOnly) {
				owner.note.showMessage(owner.note.getString(R.string.voice_edit_locked), Toast.LENGTH_SHORT);
			}
		} else {
			// Every other index shows the result or a no-result toast.
			if (!owner.note.toolbarHost.hasResult()) {
				owner.note.showMessage(R.string.dict_no_result, Toast.LENGTH_LONG);
			} else {
				owner.note.toolbarHost.showResult();
			}
		}
		return true;
	}

	@Override
	public void onDismiss() {
	}
}
