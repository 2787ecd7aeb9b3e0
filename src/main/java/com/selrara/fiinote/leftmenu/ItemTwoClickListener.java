/*
 * Shows a new ViewOptionsDialog for the binder's activity each time the second item of the second
 * group is clicked.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dialog.ViewOptionsDialog;

final class ItemTwoClickListener implements android.view.View.OnClickListener {
	final SecondGroupItemBinder binder;
	
	ItemTwoClickListener(final SecondGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}

	@Override
	public void onClick(View v) {
		new ViewOptionsDialog(binder.activity).show();
	}
}
