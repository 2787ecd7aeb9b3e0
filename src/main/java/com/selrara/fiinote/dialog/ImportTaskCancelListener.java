/*
 * Cancel handler of the import-failed prompt, reached by back or by its OK button. It resets
 * AdHelper and reopens an empty ImportDialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.transfer.AdHelper;

final class ImportTaskCancelListener implements DialogInterface.OnCancelListener
{
	final ImportTaskCallback parent;

	ImportTaskCancelListener(ImportTaskCallback importTaskCallback)
	{
		parent = importTaskCallback;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		AdHelper.getInstance().reset();
		new ImportDialog(parent.owner.activity, null).show();
	}
}
