/*
 * Shares the given text as plain text through the system chooser, marking the intent with a
 * boolean "FiiNote" extra, and then resets QrCodeGenerator.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.QrCodeGenerator;

final class ShareTextClickListener implements
		DialogInterface.OnClickListener {
	final ImportDialog owner;
	final String text;
	final FiiNote note;

	ShareTextClickListener(ImportDialog owner, String text, FiiNote note) {
		this.owner = owner;
		this.text = text;
		this.note = note;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.putExtra("FiiNote", true);
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", text);
		try {
			note.startActivity(Intent.createChooser(intent,
					note.getString(R.string.page_share_title)));
		} catch (Exception e) {
			Toast.makeText(note, R.string.no_app_found, Toast.LENGTH_LONG).show();
		}
		// Runs whether or not starting the chooser succeeded.
		QrCodeGenerator.reset();
	}
}
