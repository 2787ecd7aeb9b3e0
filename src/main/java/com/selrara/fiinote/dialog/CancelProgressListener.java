/*
 * Cancel button for the sign-in progress dialog. It marks the NetworkCondition it shares with
 * SyncTask as accepted and disables the progress dialog's positive button.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class CancelProgressListener implements DialogInterface.OnClickListener{
	final LoginDialog owner;
	final NetworkCondition cancelled;
	final TaskProgressDialog progressDialog;
	CancelProgressListener(LoginDialog owner, NetworkCondition cancelled, TaskProgressDialog task){
		this.owner = owner;
		this.cancelled = cancelled;
		this.progressDialog = task;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton){
		cancelled.accepted = true;
		progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
};
