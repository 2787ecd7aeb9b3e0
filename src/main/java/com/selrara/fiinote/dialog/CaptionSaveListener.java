/*
 * OK handler of the caption dialog: it reads the preview text, stores it as the target
 * replacement's text, then cancels so the cancel listener reopens the preview.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.core.write.PendingReplacement;
import com.selrara.fiinote.util.FileUtils;

final class CaptionSaveListener implements DialogInterface.OnClickListener
{
	final PendingReplacement target;
	final EditCaptionDialog	owner;

	CaptionSaveListener(EditCaptionDialog owner, PendingReplacement target)
	{
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FileUtils.hideKeyboard(owner.preview);
		// Every U+FFFC object character becomes a space, then the whole preview string is trimmed.
		String text = owner.preview.getText().toString().replace('\ufffc',' ').trim();
		// A blank result is stored as null, not as an empty string.
		this.target.text = text.length() == 0 ? null : text;
		dialog.cancel();
	}
}
