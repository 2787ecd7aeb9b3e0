/*
 * Adds or removes a leading checkbox marker in the text input dialog's text and sets the title
 * checkbox to match.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckBoxSpan;

final class CheckboxSpanListener implements View.OnClickListener {

	final TextInputDialog owner;

	final FiiSpannableStringBuilder inputTxt;

	final CheckedTextView cb;

	CheckboxSpanListener(TextInputDialog owner, FiiSpannableStringBuilder inputTxt, CheckedTextView cb) {
		this.owner = owner;
		this.inputTxt = inputTxt;
		this.cb = cb;
	}

	public final void onClick(View v) {
		SpanUtils.normalize(inputTxt);
		SpanUtils.simplify(inputTxt);
		if (inputTxt.length() <= 0 || inputTxt.charAt(0) != '\ufffc' || inputTxt
				.getSpans(0, 0, CheckBoxSpan.class).length <= 0) {
			cb.setChecked(true);
			inputTxt.insert(0, SpanUtils.createSpanned("\ufffc", new CheckBoxSpan(0, null)));
		} else {
			cb.setChecked(false);
			// Removes the single marker character at index 0.
			inputTxt.delete(0, 1);
		}
	}
}
