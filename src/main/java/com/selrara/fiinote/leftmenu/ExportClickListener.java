/*
 * Click handler that starts the new-note action through LeftMenuLauncher, passing the shared
 * callback that rebuilds the left menu.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

final class ExportClickListener implements android.view.View.OnClickListener {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	ExportClickListener(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LeftMenuLauncher.openNewNoteAction(activity, LeftMenuPanel2.menuClickListener);
	}

}
