/*
 * Drives EditorMode's undo history through text whose watcher reports each edit to recordEdit
 * before it happens, checking that typed runs, span changes recorded with applyRange, and edits
 * grouped between begin and end each undo and redo as one unit.
 */
package com.selrara.fiinote.editor.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.text.BoldStyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorModeTest {

	private final EditorMode mode = new EditorMode();

	/** Text whose edits are recorded before they happen, as the editor's text watcher does. */
	private FiiSpannableStringBuilder watched(String s) {
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder(s);
		text.setSpan(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence t, int start, int count, int after) {
				// beforeTextChanged fires while the old text is still present, so recordEdit can
				// save the count characters about to be replaced by after new ones.
				mode.recordEdit(start, count, after, text);
			}

			@Override
			public void onTextChanged(CharSequence t, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable t) {
			}
		}, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return text;
	}

	@Test
	public void typedTextIsUndoneAsOneStepAndRedone() {
		FiiSpannableStringBuilder text = watched("note: ");
		for (String c : new String[] {"a", "b", "c"}) text.append(c);
		text.replace(6, 9, "xyz");
		assertEquals("note: xyz", text.toString());

		// The replace undoes alone; the next undo removes a, b and c together, so the three
		// separate appends were merged into one step.
		mode.undo();
		assertEquals("note: abc", text.toString());
		mode.undo();
		assertEquals("note: ", text.toString());
		assertFalse(mode.canUndo());
		mode.redo();
		assertEquals("note: abc", text.toString());
		mode.redo();
		assertEquals("note: xyz", text.toString());
		assertFalse(mode.canRedo());
	}

	@Test
	public void styleChangeIsUndoneAndRedone() {
		// Bold on the first word, recorded first as SpanUtils does; the rest of the text stays.
		FiiSpannableStringBuilder text = watched("hello world");
		mode.applyRange(0, 5, text);
		BoldStyleSpan bold = new BoldStyleSpan();
		text.setSpan(bold, 0, 5, bold.getTypeId());

		mode.undo();
		assertEquals("hello world", text.toString());
		assertEquals(0, text.getSpans(0, text.length(), BoldStyleSpan.class).length);
		mode.redo();
		BoldStyleSpan[] redone = text.getSpans(0, text.length(), BoldStyleSpan.class);
		assertEquals(1, redone.length);
		assertEquals(0, text.getSpanStart(redone[0]));
		assertEquals(5, text.getSpanEnd(redone[0]));
	}

	@Test
	public void editsBetweenBeginAndEndGoBackTogether() {
		FiiSpannableStringBuilder text = watched("abc");
		text.append("d");
		mode.begin();
		text.insert(0, "x");
		text.delete(1, 2);
		// Closing the group makes the insert and delete one step; the append made before begin
		// stays a separate step, which is why canUndo is still true after the first undo.
		mode.end(mode.calcHistory);
		assertEquals("xbcd", text.toString());

		mode.undo();
		assertEquals("abcd", text.toString());
		assertTrue(mode.canUndo());
		mode.redo();
		assertEquals("xbcd", text.toString());
	}
}
