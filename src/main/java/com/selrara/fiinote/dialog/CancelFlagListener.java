/*
 * Click handler that ImportDialog.startDownload attaches to its progress dialog. It sets accepted
 * on the NetworkCondition shared with ImportTaskCallback and disables the dialog's positive
 * button.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnClickListener
{
	final ImportDialog owner;
	final NetworkCondition cancelToken;
	final TaskProgressDialog dialog;

	CancelFlagListener(
			ImportDialog importDialog, NetworkCondition wifiCondition, TaskProgressDialog dialog)
	{
		owner = importDialog;
		cancelToken = wifiCondition;
		this.dialog = dialog;
	}

	
	@Override
	public final void onClick(DialogInterface dialog2, int which)
	{
		// ImportTaskCallback.onResult reads this flag once the request returns and then reopens
		// the empty ImportDialog.
		cancelToken.accepted=true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
