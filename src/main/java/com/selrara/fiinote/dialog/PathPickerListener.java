/*
 * Opens a drop-down under the NewItemDialog title button that lists the two collections, notes and
 * archive, by display name, with one of them preselected from the owner's prefix. The chosen entry
 * is handled by FolderSelectListener, and the list is sized and placed relative to the button.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class PathPickerListener implements View.OnClickListener {
	final NewItemDialog owner;
	final Context context;
	final Button button;
	final boolean creating;
	final EditText editText;
	final String parentPath;

	PathPickerListener(final NewItemDialog owner, final Context context, final Button button,
			final boolean creating, final EditText editText, final String parentPath) {
		this.owner = owner;
		this.context = context;
		this.button = button;
		this.creating = creating;
		this.editText = editText;
		this.parentPath = parentPath;
	}

	@Override
	public final void onClick(final View v) {
		// The list is at least 130 dp wide and grows to the button's width; e.g. at density 2 a
		// 200 px button gives max(260, 200) = 260 px.
		int maxWidth = (int) (130 * AppSettings.density);
		final String[] COLLECTIONS = new String[]{NoteStorage.folderDisplayName(this.context, "##notes/"), NoteStorage.folderDisplayName(this.context, "##archive/")};
		final int selectedIndex = (this.owner.prefix == "##notes/" ? 0 : 1);
		final FolderSelectListener listener = new FolderSelectListener(this);
		// The x offset (width - maxWidth) / 2 centres the list, e.g. (200 - 260) / 2 = -30 px; a
		// width of 0 means no layout yet, so no shift is applied. The list also moves up 10 dp.
		final int width = this.button.getWidth();
		if (maxWidth < width)
			maxWidth = width;
		PopupList picker = new PopupList(this.context,
				new SelectableArrayAdapter<String>(this.context, R.layout.dropdown_item, R.id.selected_text, COLLECTIONS),
				selectedIndex,
				maxWidth);
		picker.listContainer = listener;
		// Centre the drop-down under the button
		picker.popup.showAsDropDown(this.button, width > 0 ? (-maxWidth + width) / 2 : 0, (int) (-10 * AppSettings.density));
	}
}
