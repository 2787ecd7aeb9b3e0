/*
 * Positive-button handler for the charset dialog, which works in two modes. With a callback, it
 * saves the chosen charset and passes the name back. Without one, it decodes the whole buffer in
 * that charset and inserts the text into the current note of the FiiNote activity, selecting short
 * inserts. In both modes the dialog's content buffer is cleared.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ImportConfirmListener implements DialogInterface.OnClickListener {

	final CharsetDialog owner;

	final CharsetCallback cb;

	final Context context;

	ImportConfirmListener(CharsetDialog owner, CharsetCallback cb, Context context) {
		this.owner = owner;
		this.cb = cb;
		this.context = context;
	}

	public final void onClick(DialogInterface dialog, int id) {
		if (this.cb != null) {
			owner.content = null;
			AppSettings.setCharset(owner.charsetNames[owner.selectedIndex]);
			cb.onCharsetChosen(owner.charsetNames[owner.selectedIndex]);
			dialog.dismiss();
		} else {
			// With no callback, the context must be the FiiNote activity, or this cast fails.
			final FiiNote note = (FiiNote) context;
			if (AppSettings.currentNote != null) {
				note.setDrawingMode(false);
				// Any failure, such as an unsupported charset name, skips the import without a
				// message.
				try {
					AppSettings.setCharset(owner.charsetNames[owner.selectedIndex]);
					final String txt = new String(owner.content, 0, owner.content.length, owner.charsetNames[owner.selectedIndex])
							.replace("\r\n", "\n").replace("\r", "\n");
					int pos = note.editor.categoryController.insertText(txt, true, false);
					if (pos != -1) {
						// only short imports get selected after insertion
						if (txt.length() < 500) {
							final FiiEditText ed = note.getEditText();
							if (ed != null) {
								FiiSpannableStringBuilder editable = (FiiSpannableStringBuilder) ed.getText();
								// The selection starts at pos and covers the inserted length,
								// capped at the end of the editable.
								Selection.setSelection(editable, pos, Math.min(txt.length() + pos, editable.length()));
							}
						}
					}
				} catch (Exception ein) {
				}
			}
			owner.content = null;
		}
	}
}
