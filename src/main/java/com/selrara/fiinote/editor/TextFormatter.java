package com.selrara.fiinote.editor;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.ScriptPositionSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.TextEffectSpan;

/**
 * The format buttons of the left menu: indent and outdent the selected lines, and clear the
 * character formatting of the selection. The argument of indent and outdent is the button's
 * action id.
 */
public final class TextFormatter {
	private final FiiNote note;

	public TextFormatter(FiiNote note) {
		this.note = note;
	}

	public final void indent(int action) {
		note.setModified(true);
		note.editor.categoryController.indent(2);
		note.editor.invalidate();
	}

	public final void outdent(int action) {
		note.setModified(true);
		note.editor.categoryController.indent(1);
		note.editor.invalidate();
	}

	/**
	 * Takes bold, italic, underline, strikethrough, colours, highlight, size and script position
	 * off the selected text; attachments and paragraph formats stay.
	 */
	public final void clearFormat() {
		FiiSpannableStringBuilder text = (FiiSpannableStringBuilder) note.editor.getText();
		int start = Math.min(note.editor.getSelectionStart(), note.editor.getSelectionEnd());
		int end = Math.max(note.editor.getSelectionStart(), note.editor.getSelectionEnd());
		if (start < 0 || start == end)
			return;
		note.undo.applyRange(start, end, text);
		SpanUtils.removeSpans(text, start, end, BoldStyleSpan.class);
		SpanUtils.removeSpans(text, start, end, TextEffectSpan.class);
		SpanUtils.removeSpans(text, start, end, FiiUnderlineSpan.class);
		SpanUtils.removeSpans(text, start, end, FiiStrikethroughSpan.class);
		SpanUtils.removeSpans(text, start, end, TextColorSpan.class);
		SpanUtils.removeSpans(text, start, end, HighlightSpan.class);
		SpanUtils.removeSpans(text, start, end, FontScaleSpan.class);
		SpanUtils.removeSpans(text, start, end, ScriptPositionSpan.class);
		note.setModified(true);
		note.editor.categoryController.refresh();
		note.editor.invalidate();
	}
}
