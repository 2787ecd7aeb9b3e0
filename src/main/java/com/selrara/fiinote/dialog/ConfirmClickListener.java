/*
 * Cancel handler for the registration progress dialog: it marks the shared cancel token so the
 * register result is ignored, and disables the button so it can't be pressed again.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	final RegisterDialog owner;
	final NetworkCondition cancelToken;
	final TaskProgressDialog progressDialog;

	ConfirmClickListener(RegisterDialog dialog, NetworkCondition cancelToken, TaskProgressDialog progressDialog) {
		this.owner = dialog;
		this.cancelToken = cancelToken;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 标记已取消，注册结果回调中将忽略结果
		cancelToken.accepted = true;
		// The progress dialog stays up until ProgressTask finishes the task and dismisses it.
		progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}

}
