/*
 * Receives the macro input dialog's result, adds it to the top of both the visible list and
 * ShortcutStore, and refreshes the left menu's type names. Confirm uses the typed text after trim
 * and FileUtils.sanitize, while neutral adds AppSettings.macros[1] unchanged.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class MacroAddCallback implements InputCallbacks {
	final MacroActionListener owner;

	MacroAddCallback(MacroActionListener macroActionListener) {
		this.owner = macroActionListener;
	}

	private void addMacro(String s) {
		// Text containing none of ##, $TAG: or $TIME: is wrapped into tag form; for example, note
		// becomes $TAG:note$##note.
		if (s.indexOf("##") == -1 && s.indexOf("$TAG:") == -1
				&& s.indexOf("$TIME:") == -1)
			s = "$TAG:" + s + "$##" + s;
		ListView lv = owner.owner.dialog.getListView();
		
		@SuppressWarnings("unchecked")
		ArrayAdapter<FiiSpannableStringBuilder> adapter = (ArrayAdapter<FiiSpannableStringBuilder>) lv
				.getAdapter();
		// Inserting at index 0 matches prependShortcut, so the list and the store keep the same
		// order.
		adapter.insert(ShortcutStore.toSpannableNoEmphasis(s), 0);
		adapter.notifyDataSetChanged();
		ShortcutStore.getInstance().prependShortcut(owner.owner.context, s);
		owner.owner.g.updateItems(LeftMenu.getTypeNamesWithAdd());
	}

	@Override
	public final void onViewCreated(View titleView, View contentView) {
	}

	@Override
	public final void onConfirm(View contentView) {
		String s = ((EditText) contentView.findViewById(R.id.input_field))
				.getText().toString().trim();
		s = FileUtils.sanitize(s);
		// Input that is empty after sanitizing is refused with a toast, and nothing is added.
		if (s.length() == 0) {
			Toast.makeText(owner.owner.context, R.string.invalid_value,
					Toast.LENGTH_SHORT).show();
			return;
		}
		addMacro(s);
	}

	@Override
	public final void onNeutral(View contentView) {
		addMacro(AppSettings.macros[1]);
	}

	@Override
	public final void onCancel(View contentView) {
	}
}
