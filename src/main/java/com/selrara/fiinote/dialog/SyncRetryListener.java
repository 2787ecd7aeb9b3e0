/*
 * Retry button of the sync error dialog: dismisses it and reruns LoginDialog.runWithProgress with
 * the failed task's activity, mode and restart flag.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SyncRetryListener implements DialogInterface.OnClickListener
{
	final SyncResultTask task;
	
	SyncRetryListener(final SyncResultTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		LoginDialog.runWithProgress(task.activity, task.mode, task.restart);
	}
}
