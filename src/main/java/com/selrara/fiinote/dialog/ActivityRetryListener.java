/*
 * Retries the login step: the clicked dialog is dismissed first, then LoginDialog.runWithProgress
 * runs again for the same activity and request code, with false as its third argument.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityRetryListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final int requestCode;
	
	ActivityRetryListener(final Activity activity, final int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		LoginDialog.runWithProgress(activity, requestCode, false);
	}
}
