/*
 * Background task behind startDownload's progress dialog: execute asks AdHelper for a request
 * using the dialog and the shared NetworkCondition, and onResult branches on the returned
 * ServerResponse. Most outcomes reset AdHelper and reopen ImportDialog, either empty or, on code 0
 * or 998, with the returned url. Code 999 shows the login dialog, code 1 only shows a message, and
 * other codes offer OK or retry.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.sync.ServerResponse;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ImportTaskCallback implements Task
{
	final ImportDialog owner;
	final TaskProgressDialog dialog;
	final NetworkCondition cancelToken;
	/**
	 * The online flag this attempt started with, which ImportRetryListener reuses.
	 */
	final boolean retry;

	ImportTaskCallback(
			ImportDialog importDialog, TaskProgressDialog dialog, NetworkCondition wifiCondition, boolean retry2)
	{
		owner = importDialog;
		this.dialog = dialog;
		cancelToken = wifiCondition;
		retry = retry2;
	}

	@Override
	public final Object execute()
	{
		return AdHelper.getInstance().request(dialog, cancelToken);
	}

	@Override
	public final void onResult(final Object result2)
	{
		ServerResponse result = (ServerResponse)result2;
		// Code 999 is tested before null and the cancel flag, so it takes precedence even after a
		// cancel press.
		if(result!=null && result.code==999)
		{
			Toast.makeText(owner.activity, R.string.no_network, Toast.LENGTH_LONG) .show();
			LoginDialog.showDialog(owner.activity, 1);
		}
		else if(result==null || cancelToken.accepted)
		{
			// A null result and a cancel press both lead back to the empty entry dialog.
			AdHelper.getInstance().reset();
			new ImportDialog(owner.activity, null).show();
		}
		else if(result.code==6)
		{
			owner.activity.showMessage(R.string.quota_is_full, 1);
			AdHelper.getInstance().reset();
			new ImportDialog(owner.activity, null).show();
		}
		else if(result.code==1)
		{
			owner.activity.showMessage(R.string.invalid_input, 1);
		}
		else if(result.code==0 || result.code==998)
		{
			if(result.code==998)
			{
				Toast.makeText(owner.activity, R.string.quota_is_full, Toast.LENGTH_LONG) .show();
			}
			AdHelper.getInstance().reset();
			new ImportDialog(owner.activity, result.url).show();
		}
		else
		{
			// OK cancels this prompt, so both OK and back reach ImportTaskCancelListener and the
			// empty dialog; retry restarts the download.
			FileUtils.createDialogBuilder((Context)owner.activity).setPositiveButton(android.R.string.ok, new ImportTaskCancelButtonListener(this)).setNegativeButton(R.string.retry, new ImportRetryListener(this)).setOnCancelListener(new ImportTaskCancelListener(this)).setCancelable(true).setTitle(R.string.notebook).setMessage(R.string.import_failed).show();
		}
	}
}
