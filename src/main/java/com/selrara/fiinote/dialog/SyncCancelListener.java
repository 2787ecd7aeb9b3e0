/*
 * When the sync error dialog is cancelled, resets the AdHelper state and refreshes through
 * LoginDialog with the task's activity and mode.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.transfer.AdHelper;

final class SyncCancelListener implements DialogInterface.OnCancelListener {
	final SyncResultTask task;
	SyncCancelListener(final SyncResultTask task) {
		this.task = task;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		AdHelper.getInstance().reset();
		LoginDialog.refreshAfterLogin(task.activity, task.mode);
	}
}
