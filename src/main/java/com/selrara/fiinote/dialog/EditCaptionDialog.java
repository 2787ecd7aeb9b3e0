/*
 * Builds a non-cancelable dialog for editing one pending replacement's caption. The preview shows
 * the replaced body range, a marked placeholder line and the current caption, with the caret at
 * the end. OK writes the edited text back through CaptionSaveListener, and Cancel only hides the
 * keyboard. Both buttons then cancel the dialog, so CaptionDismissListener reopens the replacement
 * preview. Build it, then call show.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.PendingReplacement;
import com.selrara.fiinote.text.CodeSpan;
import com.selrara.fiinote.layout.ViewInflater;

import java.util.LinkedList;

public final class EditCaptionDialog
{
	final TextView preview;
	private final AlertDialog.Builder dialogBuilder;

	@SuppressLint("InflateParams")
	public EditCaptionDialog(FiiNote editor, FiiEditText etBody, LinkedList<PendingReplacement> replacementList, int replacementPos, int bodyLength, PendingReplacement replacement)
	{
		// The current note's isItalic() flag picks the colors: true gives white text on black,
		// false gives black on white.
		boolean nightMode = AppSettings.currentNote.isItalic();
		this.preview = (TextView)ViewInflater.inflate4(editor,R.layout.content_caption);
		this.preview.setGravity(Gravity.TOP);
		this.preview.setBackgroundColor(nightMode?0xff000000:0xffffffff);
		this.preview.setTextColor(nightMode?0xffffffff:0xff000000);
		// The base size of 15 is scaled by AppSettings.textScale; for example, a scale of 1.2
		// gives 18.
		this.preview.getPaint().setTextSize(15.0f*AppSettings.textScale);
		this.preview.setLineSpacing(0, 1.2f);
		
		// The FrameLayout container, not the bare TextView, becomes the dialog's view.
		FrameLayout container = new FrameLayout(editor);
		container.addView(this.preview);
		// The replaced text, an object placeholder line, then the current caption.
		final FiiSpannableStringBuilder fiiSpannableStringBuilder3 = SpanUtils.extractRange(etBody.getText(),replacement.start,replacement.end,AppSettings.currentNote.storageId, AppSettings.currentNote.pageName,0.6818182f);
		fiiSpannableStringBuilder3.setLineHeight(TextConstants.lineHeight);
		fiiSpannableStringBuilder3.append("\n\ufffc\n");
		fiiSpannableStringBuilder3.setSpan(new CodeSpan(3), fiiSpannableStringBuilder3.length() - 2, fiiSpannableStringBuilder3.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		fiiSpannableStringBuilder3.append(replacement.text);
		this.preview.setText(fiiSpannableStringBuilder3);
		// The caret goes after the caption, so typing continues the caption text.
		Selection.setSelection((Spannable)this.preview.getText(),fiiSpannableStringBuilder3.length());
		
		View dlgTitle = ViewInflater.inflate4(editor,R.layout.dialog_title);
		((TextView)dlgTitle.findViewById(R.id.title_text)).setText(R.string.edit_caption);
		((Button)dlgTitle.findViewById(R.id.title_button)).setVisibility(View.GONE);
		// With setCancelable(false), back and outside taps do not close the dialog. Only the two
		// buttons close it, and both go through cancel and so reach the cancel listener.
		dialogBuilder = new AlertDialog.Builder(editor)
		.setCustomTitle(dlgTitle)
		.setView(container)
		.setCancelable(false).setPositiveButton(R.string.btn_ok, new CaptionSaveListener(this,replacement))
		.setOnCancelListener(new CaptionDismissListener(this,editor,etBody,replacementList,replacementPos,bodyLength))	
		.setNegativeButton(android.R.string.cancel, new CaptionCancelListener(this));
	}

	/**
	 * Builder.show() creates a new dialog on every call, then the preview takes focus for input.
	 */
	public final void show()
	{
		this.dialogBuilder.show();
		this.preview.requestFocus();
	}
}
