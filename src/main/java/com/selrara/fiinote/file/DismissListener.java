/*
 * Button handler of a FileDialog alert; a click dismisses only that alert, leaving the FileDialog
 * activity running.
 */
package com.selrara.fiinote.file;

import android.content.DialogInterface;

/**
 * Closes the "permission denied" message.
 */
final class DismissListener implements DialogInterface.OnClickListener {
	final FileDialog dialog;

	DismissListener(FileDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface d, int which){
		d.dismiss();
	}
}
