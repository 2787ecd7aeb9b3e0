/*
 * Cancel listener of the caption dialog. On every cancel it reopens a ReplacePreviewDialog with
 * the note, body field, replacement list, position and body length captured when it was built.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.PendingReplacement;

import java.util.LinkedList;

final class CaptionDismissListener implements DialogInterface.OnCancelListener
{
	final EditCaptionDialog owner;
	final FiiNote note;
	final FiiEditText etBody;
	final LinkedList<PendingReplacement> replacementList;
	final int pos;
	final int bodyLength;

	CaptionDismissListener(EditCaptionDialog owner, FiiNote note, FiiEditText etBody, LinkedList<PendingReplacement> replacementList, int pos, int bodyLength)
	{
		this.owner = owner;
		this.note = note;
		this.etBody = etBody;
		this.replacementList = replacementList;
		this.pos = pos;
		this.bodyLength = bodyLength;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// This runs after OK as well as Cancel, since both buttons end in dialog.cancel(). After
		// OK, the caption edit is already written to the replacement.
		new ReplacePreviewDialog(this.note, this.etBody, this.replacementList, this.pos, this.bodyLength).show();
	}
}
