/*
 * Click handler that ImportDialog.startSizeCheck attaches to its progress dialog. It sets accepted
 * on the NetworkCondition shared with SizeCheckCallback and disables the dialog's positive button.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DownloadCancelFlagListener implements DialogInterface.OnClickListener
{
	final ImportDialog owner;
	final NetworkCondition cancelToken;
	final TaskProgressDialog dialog;

	DownloadCancelFlagListener(
			ImportDialog importDialog, NetworkCondition wifiCondition, TaskProgressDialog dialog)
	{
		owner = importDialog;
		cancelToken = wifiCondition;
		this.dialog = dialog;
	}

	
	@Override
	public final void onClick(DialogInterface dialog2, int which)
	{
		// SizeCheckCallback.onResult tests this flag after the 999 check and then reopens the
		// empty ImportDialog.
		cancelToken.accepted=true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false); 
	}
}
