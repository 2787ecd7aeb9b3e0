/*
 * Retry button of the size-check failure prompt: it dismisses the prompt and calls startSizeCheck
 * again with the same size, creating a new progress dialog and cancel flag.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SizeCheckRetryListener implements DialogInterface.OnClickListener
{
	final SizeCheckCallback parent;

	SizeCheckRetryListener(SizeCheckCallback sizeCheckCallback)
	{
		parent = sizeCheckCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		ImportDialog.startSizeCheck(parent.owner, parent.size);
	}
}
