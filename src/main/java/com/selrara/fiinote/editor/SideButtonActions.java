package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.view.Gravity;
import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;

/**
 * What the pen's side button does in the editor: a menu of the editing modes at the pen, or a
 * step to the previous or next note of the folder.
 */
public final class SideButtonActions implements MenuItemListener {
	final FiiNote note;
	private PopupList menu;

	public SideButtonActions(FiiNote note) {
		this.note = note;
	}

	public final boolean isMenuShowing() {
		return menu != null && menu.popup.isShowing();
	}

	public final void dismissMenu() {
		if (menu != null) {
			menu.dismissPopup();
			menu = null;
		}
	}

	/** Shows the editing modes of the top menu at x, y of view; a pick switches like it does there. */
	public final void showMenu(View view, int x, int y) {
		dismissMenu();
		final String[] items = {note.getString(R.string.mode_text), note.getString(R.string.mode_handwriting), note.getString(R.string.mode_drawing), note.getString(R.string.mode_outline)};
		menu = new PopupList(note, new SelectableArrayAdapter<String>(note, R.layout.popup_item_selectable, R.id.item_text, items), -1, (int) (150.0f * AppSettings.density));
		menu.listContainer = this;
		final int[] location = new int[2];
		view.getLocationInWindow(location);
		menu.popup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0] + x, location[1] + y);
	}

	/** Drops a menu left open before the button acts otherwise. */
	public final void reset() {
		dismissMenu();
	}

	public final void previous() {
		if (AppSettings.currentNote != null) {
			note.openNote(note.nextEntry(false), 0L, -1, null, -1, false, true);
		}
	}

	public final void next() {
		if (AppSettings.currentNote != null) {
			note.openNote(note.nextEntry(true), 0L, -1, null, -1, false, true);
		}
	}

	@Override
	public final boolean onItemSelected(int index) {
		note.topMenu.onMenuAction(index);
		menu = null;
		return true;
	}

	@Override
	public final void onDismiss() {
		menu = null;
	}
}
