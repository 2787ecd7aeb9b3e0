/*
 * When the dialog is cancelled, hands the stored activity and request code to
 * LoginDialog.refreshAfterLogin, so a cancel leads to the same refresh as a finished login.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityCancelListener2 implements DialogInterface.OnCancelListener {
	final Activity activity;
	final int requestCode;

	ActivityCancelListener2(final Activity activity, final int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		LoginDialog.refreshAfterLogin(activity, requestCode);
	}
}
