/*
 * OK button of the import-failed prompt. It cancels rather than dismisses, so
 * ImportTaskCancelListener runs and the empty ImportDialog reopens.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ImportTaskCancelButtonListener implements DialogInterface.OnClickListener
{
	final ImportTaskCallback parent;

	ImportTaskCancelButtonListener(ImportTaskCallback importTaskCallback)
	{
		parent = importTaskCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
