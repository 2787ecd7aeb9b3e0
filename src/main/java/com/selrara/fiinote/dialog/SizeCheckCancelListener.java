/*
 * Cancel handler of the size-check failure prompt, run on back or through its OK button. It
 * reopens an empty ImportDialog and does no other cleanup.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SizeCheckCancelListener implements DialogInterface.OnCancelListener
{
	final SizeCheckCallback parent;

	SizeCheckCancelListener(SizeCheckCallback sizeCheckCallback)
	{
		parent = sizeCheckCallback;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		new ImportDialog(parent.owner.activity, null).show();
	}
}
