/*
 * Opens the note panel through LeftMenuLauncher with the shared menu callback when the first
 * second-group item is clicked.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ItemOneShareListener implements android.view.View.OnClickListener {
	final SecondGroupItemBinder binder;
	
	ItemOneShareListener(final SecondGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}

	@Override
	public void onClick(View v) {
		LeftMenuLauncher.openNotePanel(binder.activity, LeftMenuPanel2.menuClickListener);
	}
}
