/*
 * Cancels the dialog and opens the note under result.label, the key NotebookImportTask staged. The
 * staged copy is left in the temp import directory.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.transfer.AttachmentInfo;

final class ImportDeleteClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final AttachmentInfo result;

	ImportDeleteClickListener(Context context, AttachmentInfo result) {
		this.context = context;
		this.result = result;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		ImportDialog.openLink(context, result.label);
	}
}
