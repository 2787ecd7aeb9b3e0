/*
 * Hides popups and the message bar, then passes RestoreRunnable to runWithPermission, so the last
 * backup is restored through that helper.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class RestoreClickListener implements View.OnClickListener {

	final FiiNote note;

	RestoreClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		note.messageBar.hide();
		FileUtils.runWithPermission(note, new RestoreRunnable(this), true);
	}
}
