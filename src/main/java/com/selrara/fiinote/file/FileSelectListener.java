/*
 * Confirm button handler: it writes selectedFile's path into the FileDialog activity's own
 * launching intent, returns that intent with RESULT_OK and finishes.
 */
package com.selrara.fiinote.file;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Returns the confirmed file as RESULT_PATH on the launching intent.
 */
final class FileSelectListener implements DialogInterface.OnClickListener {
	final FileDialog dialog;

	FileSelectListener(FileDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface d, int which){
		// selectedFile must be set before this click, or getPath throws here.
		dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedFile.getPath());
		dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
		dialog.finish();
	}
}
