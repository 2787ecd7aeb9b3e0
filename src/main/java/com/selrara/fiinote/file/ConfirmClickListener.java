/*
 * Confirms a folder choice: on the dialog's button click it stores the activity's current path as
 * RESULT_PATH in its intent, returns RESULT_OK and finishes the activity.
 */
package com.selrara.fiinote.file;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener{
	final SelectClickListener listener;
	
	ConfirmClickListener(SelectClickListener listener){
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.dialog.getIntent().putExtra("RESULT_PATH", listener.dialog.currentPath);
		listener.dialog.setResult(Activity.RESULT_OK, listener.dialog.getIntent());
		listener.dialog.finish();
	}
}
