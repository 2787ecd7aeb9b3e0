/*
 * Starts the system uninstall flow for a fixed package URI, then cancels the dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

final class UninstallClickListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	UninstallClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("package:com.suishouxie.freenote");
		Intent intent;
		// From API 14 the uninstall action is used; older systems fall back to ACTION_DELETE with
		// the same URI.
		if (Build.VERSION.SDK_INT >= 14) {
			intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
		} else {
			intent = new Intent(Intent.ACTION_DELETE, uri);
		}
		// If no activity accepts the intent, the exception is dropped and the dialog is still
		// cancelled.
		try {
			note.startActivity(intent);
		} catch (Exception e) {
			// ignore
		}
		dialog.cancel();
	}
}
