package com.selrara.fiinote.text;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Applies note data to a span builder or clears it from one; only tryApplyNote reports a result.
 */
public interface NoteSpanHandler {
	void applyStyle(FiiSpannableStringBuilder section, boolean isDefaultArea);
	default void setHighlighted(FiiSpannableStringBuilder section, boolean on) { applyStyle(section, on); }
	void applyNote(FiiNote noteData, FiiSpannableStringBuilder spanBuilder);
	void applyNoteFlag(FiiNote noteData, FiiSpannableStringBuilder spanBuilder, boolean shapeOnly);
	boolean tryApplyNote(FiiNote noteData, FiiSpannableStringBuilder spanBuilder);
	void clearNote(FiiNote noteData, FiiSpannableStringBuilder spanBuilder);
}
