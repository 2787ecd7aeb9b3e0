package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.util.FileUtils;

/**
 * Picks an app in the app dialog of the quick-launch palette: it becomes a saved shortcut (type 0)
 * with the app's icon. The values are "package;activity;label", as populateAppSpinner gives them.
 */
final class GestureDialogItemListener implements AdapterView.OnItemClickListener {
	final QuickActionBar owner;

	GestureDialogItemListener(QuickActionBar quickActionBar) {
		this.owner = quickActionBar;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.dialog.dismiss();
		if (owner.gestureNames == null || position >= owner.gestureNames.length)
			return;
		String[] parts = FileUtils.split(owner.gestureNames[position], ';');
		LaunchItem item;
		try {
			item = new LaunchItem(0, parts[0], parts[1], owner.activity.getPackageManager().getApplicationIcon(parts[0]));
		} catch (Exception e) {
			return;
		}
		owner.items.add(item);
		LeftMenuLauncher.saveItems(owner.activity, owner.items);
		owner.shortcutGroup.addView(owner.createItemView(item, 0, item.icon));
	}
}
