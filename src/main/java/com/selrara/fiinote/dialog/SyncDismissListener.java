/*
 * The error dialog's OK button cancels rather than dismisses, so SyncCancelListener then runs its
 * reset and refresh.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SyncDismissListener implements DialogInterface.OnClickListener {
	final SyncResultTask task;

	SyncDismissListener(final SyncResultTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
