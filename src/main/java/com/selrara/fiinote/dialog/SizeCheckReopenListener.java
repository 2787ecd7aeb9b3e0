/*
 * Button handler for the usage dialog shown after a successful size check. It opens a new, empty
 * ImportDialog on the parent's activity.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SizeCheckReopenListener implements DialogInterface.OnClickListener
{

	final SizeCheckCallback parent;

	SizeCheckReopenListener(SizeCheckCallback sizeCheckCallback)
	{
		parent = sizeCheckCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		new ImportDialog(parent.owner.activity, null).show();
	}
}
