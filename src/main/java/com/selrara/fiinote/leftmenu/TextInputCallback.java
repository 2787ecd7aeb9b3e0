/*
 * Handles the edit-current-page dialog opened by ActionSpinnerListener. onViewCreated fills the
 * input with the note's current newline text and shows a title button, wired to
 * InsertImageClickListener2, that carries the bordered placeholder glyph. onConfirm turns each
 * U+FFFC object replacement character back into a newline and passes the text to
 * updateLayoutMode(true, text). When that reports a change, it toggles the panel and reloads
 * through RefreshRunnable.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.dialog.InputCallbacks;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class TextInputCallback implements InputCallbacks
{
	final ActionSpinnerListener parent;
	TextInputCallback(ActionSpinnerListener parent) {
		this.parent = parent;
	}
	@Override
	public final void onConfirm(View dialog)
	{
		String inputText = ((EditText) dialog.findViewById(R.id.input_field)).getText().toString().trim();
		String text;
		// Empty or all-blank input becomes a single newline.
		if (inputText.length() == 0)
			text = "\n";
		else
		{
			text = inputText.replace('\ufffc', '\n');
			// Capped at 254 characters. If neither end is a newline, one is appended: "abc"
			// becomes "abc\n", while "\nabc" is kept as is.
			if (text.length() > 254)
				text = text.substring(0, 254);
			if (text.charAt(0) != '\n' && text.charAt(text.length() - 1) != '\n')
				text += "\n";
		}
		if (AppSettings.currentNote.updateLayoutMode(true, text)) 
		{
			parent.activity.dataCache.togglePanel(true);
			FileUtils.runWithPermission(parent.activity, new RefreshRunnable(this), false);
		}
	}
	@Override
	public final void onViewCreated(View dialog, View customView)
	{
		EditText mEditText = (EditText) dialog.findViewById(R.id.input_field);
		mEditText.setText(NoteDocument.buildNoteText(parent.activity, AppSettings.currentNote.getNewlineText()));
		// The cursor is placed at the start of the filled text.
		mEditText.setSelection(0);
		Button insert = (Button) customView.findViewById(R.id.title_button);
		insert.setVisibility(View.VISIBLE);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder("\ufffc");
		ssb.setSpan(new DrawableSpan(parent.activity.getResources().getDrawable(R.drawable.button_border2_c8c8c8), 0, -2), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		insert.setText(ssb);
		
		insert.setOnClickListener(new InsertImageClickListener2(this, mEditText));
	}
	@Override
	public final void onCancel(View dialog) {
	}
	@Override
	public final void onNeutral(View dialog) {
	}
}
