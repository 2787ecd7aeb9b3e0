/*
 * Handles clicks on the storage warning text in the left menu; a click only shows the lock dialog
 * from NoteStorage for the held activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.storage.NoteStorage;

final class HelpClickListener implements android.view.View.OnClickListener {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	HelpClickListener(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		NoteStorage.showLockDialog(activity);
	}

}
