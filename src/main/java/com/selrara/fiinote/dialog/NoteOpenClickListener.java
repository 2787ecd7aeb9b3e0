/*
 * Inserts the chosen file into the open note through sectionValues.insertFileWithOptions, passing
 * the rotation read from the file's EXIF data, then closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.util.FileUtils;

final class NoteOpenClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final AttachmentInfo result;

	NoteOpenClickListener(Context context, AttachmentInfo result) {
		this.context = context;
		this.result = result;
	}

	/**
	 * List index 0 passes the value 44 and any other index passes 62; the context must be a
	 * FiiNote for the cast.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		((FiiNote) context).sectionValues.insertFileWithOptions(
				FileUtils.toFile(result.fileName), -1,
				FileUtils.getExifRotation(result.fileName),
				which == 0 ? 44 : 62, null, null, false,
				false);
		dialog.dismiss();
	}
}
