/*
 * Negative-button handler of the caption dialog: it hides the keyboard from the preview, then
 * cancels, so the dialog's cancel listener runs next.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class CaptionCancelListener implements DialogInterface.OnClickListener
{
	final EditCaptionDialog owner;

	CaptionCancelListener(EditCaptionDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FileUtils.hideKeyboard(owner.preview);
		dialog.cancel();
	}
}
