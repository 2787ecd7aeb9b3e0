/*
 * Click handler that closes the attachment bar and opens a rename input dialog. The dialog's
 * callbacks reach the note and the media element through this listener.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.InputDialog2;

final class RenameNoteClickListener implements View.OnClickListener {
	final FiiNote note;
	final String text;
	final MediaElement item;
	RenameNoteClickListener(FiiNote fiiNote, String name, MediaElement item2) {
		note = fiiNote;
		text = name;
		item = item2;
	}
	@Override
	public final void onClick(View v) {
		// With a null name the click does nothing.
		if(text != null) {
			note.attachmentBar.close(0);
			new InputDialog2(note, note.getString(R.string.rename_label), 0, 1, null, note.getString(android.R.string.ok), new RenameDialogCallback(this)).show();
		}
	}
}
