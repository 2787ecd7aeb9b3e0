/*
 * Retry button of the import-failed prompt: it closes the prompt and reruns startDownload with the
 * failed attempt's online flag, which builds a fresh task.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ImportRetryListener implements DialogInterface.OnClickListener
{
	final ImportTaskCallback parent;

	ImportRetryListener(ImportTaskCallback importTaskCallback)
	{
		parent = importTaskCallback;
	}

	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		parent.owner.startDownload(parent.retry);
	}
}
