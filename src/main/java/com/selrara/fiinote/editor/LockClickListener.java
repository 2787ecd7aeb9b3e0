/*
 * Hides popups and the message bar, then passes LockRunnable to runWithPermission, so the lock
 * dialog is shown through that helper.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class LockClickListener implements View.OnClickListener {

	final FiiNote note;

	LockClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		note.messageBar.hide();
		FileUtils.runWithPermission(note, new LockRunnable(this), true);
	}
}
