/*
 * Once FileUtils.checkPermission allows it, opens the storage view of the host activity the
 * listener was built with. FiiNote, BrowserActivity and CalendarActivity each expose that view
 * under a different field, and each is passed the current StoragePaths.checkStorage(true) result
 * together with false.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

final class FolderOpenClickListener implements View.OnClickListener {
	final LeftMenuPanel2 owner;
	final Activity activity;

	FolderOpenClickListener(LeftMenuPanel2 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!(this.activity instanceof Activity) || FileUtils.checkPermission(this.activity)) {
			// Any other activity type falls through, and the click does nothing.
			if (this.activity instanceof FiiNote) {
				((FiiNote) activity).folderPanel.a(StoragePaths.checkStorage(true), false);
			} else if (this.activity instanceof BrowserActivity) {
				((BrowserActivity) activity).drawer.showStorage(StoragePaths.checkStorage(true), false);
			} else if (this.activity instanceof CalendarActivity) {
				((CalendarActivity) activity).touchHandler.showStorage(StoragePaths.checkStorage(true), false);
			}
		}
	}
}
