/*
 * Click handler for the progress dialog that UrlInputCallback.onConfirm opens. It sets accepted on
 * the NetworkCondition shared with NotebookImportTask and disables that dialog's positive button.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class UrlConfirmFlagListener implements DialogInterface.OnClickListener
{
	final UrlInputCallback owner;
	final NetworkCondition cancelToken;
	final TaskProgressDialog dialog;

	UrlConfirmFlagListener(
			UrlInputCallback urlInputCallback, NetworkCondition wifiCondition, TaskProgressDialog dialog)
	{
		owner = urlInputCallback;
		cancelToken = wifiCondition;
		this.dialog = dialog;
	}

	
	@Override
	public final void onClick(DialogInterface dialog2, int which)
	{
		cancelToken.accepted=true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false); 
	}
}
