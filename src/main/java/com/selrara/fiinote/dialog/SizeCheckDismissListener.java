/*
 * OK button of the size-check failure prompt. Cancelling instead of dismissing routes it through
 * SizeCheckCancelListener, which reopens the empty ImportDialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SizeCheckDismissListener implements DialogInterface.OnClickListener
{
	final SizeCheckCallback parent;

	SizeCheckDismissListener(SizeCheckCallback sizeCheckCallback)
	{
		parent = sizeCheckCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
