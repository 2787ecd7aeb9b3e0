/*
 * Handler that replaces the slice of the current note shown in the editor. Message 2 asks the note
 * for a chunk through loadChunk. Any other message cuts a slice of the full text that ends at a
 * given position and keeps the scroll position steady. Both paths switch fullscreen on while the
 * text is replaced and off in finally, then rebuild the page thumbs and set the activity state.
 * Nothing runs while the activity is finishing or when no note is current.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;

final class EditorHandler extends Handler {
	final Editor editor;

	EditorHandler(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (this.editor.activity.isFinishing() || AppSettings.currentNote==null) return;
		if (msg.what == 2) {
			try {
				int visibleStart = AppSettings.currentNote.visibleStart;
				float scale = AppSettings.currentNote.scaleFactor(this.editor.activity.getViewWidth());
				// Base line height in pixels, rounded: with density 2 and scale 1 this is
				// (int)(58.4 + 0.5) = 58.
				final int padding = (int) (29.2f * AppSettings.density * scale + 0.5f);
				final float c1 = AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()];
				// Height of arg2 lines, for example 10 lines of (int)(58 × 1.5 + 0.5) = 87 pixels
				// gives 870; it is divided by scale to get unscaled units.
				final int h = msg.arg2 * (int)(padding * c1 + 0.5f);
				final float searchCursors = h / scale;
				FiiSpannableStringBuilder lastText = AppSettings.currentNote.loadChunk(visibleStart + msg.arg1, msg.arg2, searchCursors);
				if (lastText != null) {
					this.editor.activity.setFullscreen(true);
					this.editor.scrollTo(this.editor.getScrollX(), 0);
					Selection.setSelection(lastText, 0);
					this.editor.setText(lastText);
					AppSettings.currentNote.visibleText = (FiiSpannableStringBuilder) this.editor.getText();
					AppSettings.currentNote.setupSpans();
					this.editor.pageBar.rebuildThumbs();
					this.editor.activity.setState(2);
					this.editor.mScroller.abortAnimation();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// Runs on every outcome, including a null chunk or an exception.
				this.editor.activity.setFullscreen(false);
			}
		} else {
			// load the text chunk that ends at the requested position
			final int msgSelectionStart = msg.arg1 + AppSettings.currentNote.visibleStart;
			final Editor editor = this.editor;
			final int previousCount = msg.arg2;
			try {
				NoteDocument d = AppSettings.currentNote;
				// No slicing when there is no full text, the note edits inline, or the text is
				// under 36000 chars with arg under 1500.
				if (d.text == null || d.canEditInline()) return;
				if (d.text.length() < 36000 && d.text.arg < 1500) return;
				final int forward = msgSelectionStart - d.visibleStart;
				final int backward = forward + (d.text.arg < 1500 ? 12000 : 800);
				final int selectionDelete = backward > msgSelectionStart ? msgSelectionStart : backward;
				// selectionDelete is min(arg1 + 12000 or 800, arg1 + visibleStart), so this
				// returns only when visibleStart is 0 or less.
				if (selectionDelete <= msgSelectionStart - d.visibleStart) return;
				final int delIndex = TextUtils.lastIndexOf(d.text, '\n', msgSelectionStart - (selectionDelete) - 1);
				// Trace: visibleStart 50000, arg1 2000, 12000 back → search from 37999; a newline
				// at 37990 gives a slice from 37991 to 52000. With no newline the slice starts at
				// 0.
				int chunkLen = delIndex == -1 ? msgSelectionStart : msgSelectionStart - delIndex - 1;
				d.visibleText = (FiiSpannableStringBuilder) d.text.subSequence(msgSelectionStart - chunkLen, msgSelectionStart);
				d.visibleStart = msgSelectionStart - chunkLen;
				d.visibleEnd = msgSelectionStart;
				d.atEnd = d.visibleEnd == d.text.length();

				// Saved before the scroll reset, for the correction below.
				final int scrollY = editor.getScrollY();
				editor.activity.setFullscreen(true);
				editor.scrollTo(editor.getScrollX(), 0);
				editor.setText(d.visibleText);
				Selection.setSelection(d.visibleText, 0);
				d.visibleText = (FiiSpannableStringBuilder) editor.getText();
				d.setupSpans();
				editor.pageBar.rebuildThumbs();
				editor.activity.setState(1);
				final Layout layout = editor.getLayout();
				if (layout == null) return;
				float scale = d.scaleFactor(editor.activity.getViewWidth());
				final int padding = (int) (29.2f * AppSettings.density * scale + 0.5f);
				int totalLines = layout.getLineCount();
				if (totalLines == 0) return;
				// A final empty line is not counted.
				if (layout.getLineStart(totalLines-1) == layout.getLineEnd(totalLines-1)) totalLines--;
				Selection.setSelection(d.visibleText, layout.getLineStart(Math.max(0, totalLines-5)));
				// Pixel height of the lines added compared with the previous count, for example
				// (300 − 100) × 87 = 17400; this shifts the scroll and is taken off loadedRatio
				// and loadedCount.
				final int scrollTopFix = (totalLines-previousCount) * ((int)(padding * AppSettings.lineSpacings[d.getSpacingTop()] + 0.5f));
				d.loadedRatio -= scrollTopFix / d.scaleFactor(editor.activity.getViewWidth());
				d.loadedCount -= totalLines - previousCount;
				editor.mScroller.abortAnimation();
				editor.scrollTo(editor.getScrollX(), Math.max(0, Math.min(scrollY, -padding*2) + scrollTopFix));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				editor.activity.setFullscreen(false);
			}
		}
	}
}
