/*
 * Background task behind startSizeCheck's progress dialog: execute sends a SizeRequest for the
 * stored size with the shared NetworkCondition, and onResult turns the integer reply into the next
 * dialog. Unless the check was cancelled, any non-zero reply other than 999 offers OK or retry.
 * Zero shows the current account usage in a choice dialog whose button reopens ImportDialog.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.sync.SizeRequest;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class SizeCheckCallback implements Task
{
	final ImportDialog owner;
	final long size;
	final NetworkCondition cancelToken;

	SizeCheckCallback(
			ImportDialog importDialog, long length, NetworkCondition wifiCondition)
	{
		owner = importDialog;
		size = length;
		cancelToken = wifiCondition;
	}

	@Override
	public final Object execute()
	{
		return SizeRequest.send(size, new byte[8], cancelToken);
	}

	@Override
	public final void onResult(Object result2)
	{
		Integer result = (Integer)result2;
		// Code 999 is tested first, so it takes precedence over a cancel press.
		if(result.intValue()==999)
		{
			Toast.makeText(owner.activity, R.string.no_network, Toast.LENGTH_LONG) .show();
			LoginDialog.showDialog(owner.activity, 1);
		}
		else if(cancelToken.accepted)
		{
			new ImportDialog(owner.activity, null).show();
		}
		else if(result.intValue()!=0)
		{
			// OK cancels the prompt, so both OK and back reach SizeCheckCancelListener; retry
			// reruns startSizeCheck with the same size.
			FileUtils.createDialogBuilder((Context)owner.activity).setPositiveButton(android.R.string.ok, new SizeCheckDismissListener(this)).setNegativeButton(R.string.retry, new SizeCheckRetryListener(this)).setOnCancelListener(new SizeCheckCancelListener(this)).setCancelable(true).setTitle(R.string.notebook).setMessage(R.string.import_failed).show();
		}
		else
		{
			final Account account = Account.getInstance();
			final int quota;
			final int used;
			// Same locked read and zero-quota fallback as in the ImportDialog constructor.
			synchronized(account.lock)
			{
				quota=account.quota;
				used=account.used;
			}
			DialogUtils.showChoiceDialog(owner.activity, R.string.notebook, ImportDialog.formatProgress(owner.activity,used , quota==0?50*1024:quota), R.string.attachments, new SizeCheckReopenListener(this));
		}
	}
}
