/*
 * OK-button handler for the text input dialog. It records the clipboard prefill as the last pasted
 * text, hides the keyboard, tidies the spans and normalizes the input. It then either pastes the
 * text through the editor's line selector or appends it to the current note's pending text and
 * restores that text into the activity.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.text.Layout;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class InsertTextListener implements DialogInterface.OnClickListener {

	final TextInputDialog owner;

	final CharSequence defaultText;

	final EditText input;

	final FiiSpannableStringBuilder inputText;

	final int pos;

	final boolean addDefaultText;

	final FiiNote f;

	InsertTextListener(TextInputDialog owner, CharSequence defaultText, EditText input, FiiSpannableStringBuilder inputText, int pos,
			boolean addDefaultText, FiiNote f) {
		this.owner = owner;
		this.defaultText = defaultText;
		this.input = input;
		this.inputText = inputText;
		this.pos = pos;
		this.addDefaultText = addDefaultText;
		this.f = f;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (defaultText != null) {
			// TextInputDialog compares the clipboard with this value, so the same clip is not
			// offered again.
			AppSettings.setLastPastedText(defaultText.toString());
		}
		FileUtils.hideKeyboard(input);
		SpanUtils.normalize(inputText);
		SpanUtils.simplify(inputText);
		if (inputText.length() != 0) {
			NoteDocument.normalizeText(inputText);
			// Paste path: the caller gave a real position and the dialog was not opened to edit a
			// prefill; this is the reverse of TextInputDialog's checkLimits.
			if (pos != -1 && !addDefaultText)
				f.editor.lineSelector.paste(inputText);
			else {
				final Layout l = f.editor.getLayout();
				final int cursor = l == null ? -1 : l.getLineCount();
				// These are the same limits updateOkButton applies: no layout, 299 or more lines,
				// or 30000 or more pending characters end the insert with a toast.
				if ((cursor == -1 || cursor >= 299) || AppSettings.currentNote.pendingText.length() >= 30000) {
					Toast.makeText(f, R.string.too_much_text, Toast.LENGTH_LONG).show();
					dialog.dismiss();
					return;
				}
				f.internalEdit = true;
				// A newline separates the new text from any pending text already present.
				if (AppSettings.currentNote.pendingText.length() > 0)
					NoteDocument.appendNewline(AppSettings.currentNote.pendingText);
				AppSettings.currentNote.pendingText.append(inputText);
				f.internalEdit = false;
				// The merged pending text goes back to the activity only after internalEdit is
				// cleared.
				AppSettings.currentNote.restorePendingText(f);
			}
			dialog.dismiss();
		}
	}
}
