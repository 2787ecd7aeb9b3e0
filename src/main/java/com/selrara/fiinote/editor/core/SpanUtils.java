package com.selrara.fiinote.editor.core;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.mode.EditorMode;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.FormatElement;

/**
 * Span helpers shared by the editor, the stores and the exporters. Spans are set with their type
 * id as flags, as the codec sets them.
 */
public final class SpanUtils {
	private SpanUtils() {
	}

	/** Sets a link of the given attachment type to content over start..end. */
	public static void applySpan(Spannable text, int start, int end, int type, String content) {
		AttachmentSpan2 span = new AttachmentSpan2(type, content);
		text.setSpan(span, start, end, span.getTypeId());
	}

	/**
	 * Scales the text of start..end to percent of the base size; fontScale 0 leaves the size table
	 * to decide the multiplier.
	 */
	public static void addFloatSpan(Spannable text, int start, int end, int percent, float fontScale) {
		FontScaleSpan span = new FontScaleSpan(percent);
		span.setFontScale(fontScale);
		text.setSpan(span, start, end, span.getTypeId());
	}

	/** Index of the last character of the line holding pos: the one before its newline. */
	public static int findLineEnd(SpannableStringBuilder text, int pos) {
		int end = TextUtils.indexOf(text, '\n', pos);
		return (end == -1 ? text.length() : end) - 1;
	}

	/**
	 * Strikes start..end through, or takes the strikethrough off it, recording the range for undo
	 * first when mode is given.
	 */
	public static void applyBlockStyle(EditorMode mode, FiiSpannableStringBuilder text, int start, int end, boolean on) {
		if (mode != null)
			mode.applyRange(start, end, text);
		removeSpans(text, start, end, FiiStrikethroughSpan.class);
		if (on) {
			FiiStrikethroughSpan span = new FiiStrikethroughSpan();
			text.setSpan(span, start, end, span.getTypeId());
		}
	}

	/**
	 * Removes spans of the class from start..end; the parts of a span outside the range stay as
	 * copies.
	 */
	public static void removeSpans(Spannable text, int start, int end, Class<? extends FormatElement> kind) {
		for (FormatElement span : text.getSpans(start, end, kind)) {
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			text.removeSpan(span);
			if (spanStart < start)
				text.setSpan(span.copy(), spanStart, start, span.getTypeId());
			if (spanEnd > end)
				text.setSpan(span.copy(), end, spanEnd, span.getTypeId());
		}
	}
}
