/*
 * Turns touches on the note editor into line selection, scrolling and paging between notes, and
 * carries out line edits on AppSettings.currentNote.pendingText. A tap selects one line (or
 * toggles a checkbox at its start), a long press starts multi-select, and horizontal drags page to
 * the neighbouring note or pull in the side panel from the left edge. Single mode keeps one index
 * in selectedLine; multi mode keeps flags in selectedLines, valid up to markedCount. Each edit
 * walks the text by '\n' inside a note.internalEdit = true/false bracket, then calls
 * restorePendingText to refresh the note.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.dialog.TextInputDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.util.FileUtils;

public final class LineSelector {
	final FiiNote note;
	private final Editor editor;
	/**
	 * Line under the finger during a press, or -1; cleared as soon as the press turns into a drag.
	 */
	public int touchLine = -1;
	public int selectedLine = -1;
	/**
	 * Set to selectedLine after a checkbox toggle; the move methods keep it on the moved line only
	 * while it equals selectedLine.
	 */
	public int focusLine = -1;
	public boolean multiSelect = false;

	/**
	 * Created on first use by showPopup and reused afterwards.
	 */
	private SelectionPopup popup;

	/**
	 * lastX at Integer.MIN_VALUE means no gesture is active, so onTouch ignores MOVE, UP and
	 * CANCEL until a DOWN arrives. Start and last positions are raw screen coordinates.
	 */
	private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE, touchStartX, touchStartY, pointerId;
	/**
	 * Here scrolling means a horizontal page drag, unlike editor.scrolling. wasFlinging marks a
	 * vertical gesture, which keeps the drag from turning into paging; blocked is set for locked
	 * notes; edgeSwipe for presses near the left edge.
	 */
	private boolean isTap = true, scrolling, wasFlinging, blocked = false, edgeSwipe, swipeRevealed, pendingPageSwitch, previewArmed;
	/**
	 * Count of valid entries in selectedLines; any index at or past it reads as unselected in
	 * isLineSelected.
	 */
	private int markedCount = 0;
	private boolean[] selectedLines = new boolean[50];

	public LineSelector(FiiNote note, Editor editor) {
		this.note = note;
		this.editor = editor;
	}

	/**
	 * Grows the array by the shortfall or by 50, whichever is larger. Example: length 50,
	 * markedCount 48, additional 10 gives a shortfall of 8, so the new length is 100. Only the
	 * first markedCount entries are copied; the rest start false.
	 */
	private void ensureCapacity(int additional) {
		if (markedCount + additional > selectedLines.length) {
			int newSize = selectedLines.length + Math.max((markedCount + additional) - selectedLines.length, 50);
			boolean[] newLines = new boolean[newSize];
			System.arraycopy(selectedLines, 0, newLines, 0, markedCount);
			selectedLines = newLines;
		}
	}

	/**
	 * Walks the '\n'-separated lines to index line and applies newColor to that line, excluding
	 * its newline. If the text ends before that line is reached, it returns without invalidating.
	 */
	private void clearLine(int line, int newColor) {
		int start = 0;
		for (int i = 0;; i++) {
			int j = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', start);
			if (j == -1) {
				if (i != line) {
					return;
				}
				SpanUtils.setColor(null, AppSettings.currentNote.pendingText, start,
						AppSettings.currentNote.pendingText.length(), newColor);
				break;
			}
			if (i == line) {
				SpanUtils.setColor(null, AppSettings.currentNote.pendingText, start, j,
						newColor);
				break;
			}
			start = j + 1;
			if (AppSettings.currentNote.pendingText.length() != start) {
				continue;
			} else {
				return;
			}
		}

		note.editor.invalidate();
	}

	private int lineAt(int y) {
		float f = AppSettings.currentNote.scaleFactor(note.viewWidth);
		// Line pitch: the base height of 29.2 dp times the scale, rounded, times the spacing
		// multiplier, rounded again, then times the zoom.
		float f1 = (int) ((int) (29.2F * AppSettings.density * f + 0.5F) * AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()] + 0.5F) * editor.zoom;
		float f2 = (int) (29.2F * AppSettings.density * f + 0.5F) * editor.zoom;
		int line = (int) ((y - ((int) (f * (5.96F * AppSettings.density) + 0.5F) * editor.zoom + f2)
				+ editor.getScrollY() * editor.zoom - 1.0F) / f1 + 1.0F);
		int lineCount = getLineCount();
		if (lineCount == 0 || line + 1 > lineCount)
			return -1;
		else {
			return line;
		}
	}

	/**
	 * Removes the selected lines from the text and returns them joined by "\n". It returns null
	 * when the text is empty, and null or an empty builder when nothing is selected. Callers
	 * insert the result somewhere else.
	 */
	private FiiSpannableStringBuilder extractSelection() {
		if (AppSettings.currentNote.pendingText == null || AppSettings.currentNote.pendingText.length() == 0)
			return null;
		note.internalEdit = true;
		FiiSpannableStringBuilder s = null;
		try {
			if (multiSelect) {
				s = new FiiSpannableStringBuilder();
				int pos = 0;
				// After a line is removed, pos stays where it is because the next line shifts into
				// place. lineIdx still advances because selectedLines is indexed by the original
				// line numbers.
				for (int lineIdx = 0;;) {
					int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
					if (nl == -1) {
						if (lineIdx < markedCount && selectedLines[lineIdx]) {
							if (s.length() != 0)
								s.append("\n");
							FiiSpannableStringBuilder part = SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos, AppSettings.currentNote.pendingText.length(), null, null, 0, true, false);
							s.append(part);
							// For a last line with no trailing newline, the newline before it is
							// removed as well, so no empty line is left behind.
							int deleteFrom = pos > 0 ? pos - 1 : pos;
							AppSettings.currentNote.pendingText.replace(deleteFrom, AppSettings.currentNote.pendingText.length(), "");
						}
						break;
					}
					if (lineIdx < markedCount && selectedLines[lineIdx]) {
						if (s.length() != 0)
							s.append("\n");
						FiiSpannableStringBuilder part = SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos, nl, null, null, 0, true, false);
						s.append(part);
						AppSettings.currentNote.pendingText.replace(pos, nl + 1, "");
						lineIdx++;
					} else {
						lineIdx++;
						pos = nl + 1;
					}
					if (AppSettings.currentNote.pendingText.length() == pos)
						break;
				}
			} else if (selectedLine != -1) {
				for (int lineIdx = 0, pos = 0;;) {
					int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
					if (nl == -1) {
						if (lineIdx == selectedLine) {
							s = SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos, AppSettings.currentNote.pendingText.length(), null, null, 0, true, false);
							int deleteFrom = pos > 0 ? pos - 1 : pos;
							AppSettings.currentNote.pendingText.replace(deleteFrom, AppSettings.currentNote.pendingText.length(), "");
						}
						break;
					}
					if (lineIdx == selectedLine) {
						s = SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos, nl, null, null, 0, true, false);
						AppSettings.currentNote.pendingText.replace(pos, nl + 1, "");
						break;
					}
					lineIdx++;
					pos = nl + 1;
					if (AppSettings.currentNote.pendingText.length() == pos)
						break;
				}
			}
		} finally {
			note.internalEdit = false;
		}
		return s;
	}

	/**
	 * Returns line `line`, passed through NoteDocument.restoreNewlines, with plain forwarded to
	 * extractRange. It returns null for empty text or an index past the end.
	 */
	public static FiiSpannableStringBuilder getLine(int line, boolean plain) {
		FiiSpannableStringBuilder s = null;
		if (AppSettings.currentNote.pendingText != null && AppSettings.currentNote.pendingText.length() != 0) {
			int pos = 0;
			for (int lineIdx = 0;;) {
				int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
				if (nl == -1) {
					if (lineIdx == line) {
						s = NoteDocument.restoreNewlines(SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos,
								AppSettings.currentNote.pendingText.length(), null, null, 0, true, plain));
					}
					return s;
				}
				if (lineIdx == line) {
					return NoteDocument.restoreNewlines(SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos, nl,
							null, null, 0, true, plain));
				}
				lineIdx++;
				pos = nl + 1;
				if (AppSettings.currentNote.pendingText.length() == pos)
					break;
			}
		}
		return s;
	}

	private void pasteLine(int line, FiiSpannableStringBuilder insert) {
		note.internalEdit = true;
		try {
			if (AppSettings.currentNote.pendingText.length() == 0) { // Track: was insert at 0
				AppSettings.currentNote.pendingText.replace(0, 0, insert);
				return;
			}

			// Track: find position to insert after particular line
			for (int currentLine = 0, pos = 0;;) {
				pos = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
				if (pos == -1) { // Track: end reached, append as the last line
					if (currentLine >= line - 1) {
						NoteDocument.appendNewline(AppSettings.currentNote.pendingText);
						AppSettings.currentNote.pendingText.replace(AppSettings.currentNote.pendingText.length(), AppSettings.currentNote.pendingText.length(), insert);
					}
					break;
				}
				if (currentLine == line) {
					AppSettings.currentNote.pendingText.replace(pos + 1, pos + 1,
							NoteDocument.appendNewline(insert));
					break;
				}
				currentLine++;
				// Moves past the newline so the next search starts on the following line; when
				// that is the end of the text, nothing is inserted.
				pos++;
				if (AppSettings.currentNote.pendingText.length() == pos)
					break;
			}
		} finally {
			note.internalEdit = false;
		}
	}

	private void replaceLine(int line, FiiSpannableStringBuilder nt) {
		note.internalEdit = true;
		try {
			if (line < 2 || AppSettings.currentNote.pendingText.length() == 0) {
				AppSettings.currentNote.pendingText.replace(0, 0, AppSettings.currentNote.pendingText.length() > 0 ? NoteDocument.appendNewline(nt) : nt);
				return;
			}
			for (int i = 0, newlinePos = 0;;) {
				newlinePos = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', newlinePos);
				if (newlinePos == -1)
					break;
				if (i == line - 2) {
					AppSettings.currentNote.pendingText.replace(newlinePos + 1, newlinePos + 1,
							NoteDocument.appendNewline(nt));
					break;
				}
				i++;
				newlinePos++;
				if (AppSettings.currentNote.pendingText.length() == newlinePos)
					break;
			}
		} finally {
			note.internalEdit = false;
		}
	}

	/**
	 * Drops the single selection and any gesture in progress, and closes a half-revealed side
	 * panel. It leaves multi-select flags alone.
	 */
	public final void reset() {
		if (popup != null && popup.isPopupShowing())
			popup.hide();
		touchLine = -1;
		selectedLine = -1;
		focusLine = -1;
		isTap = true;
		editor.scrolling = false;
		lastX = Integer.MIN_VALUE;
		note.dataCache.stopScroll();
		previewArmed = false;
		if (swipeRevealed) {
			swipeRevealed = false;
			note.sidePanel.close(false);
		}
	}

	protected final void selectLine(int y, boolean longPress) {
		if (AppSettings.currentNote == null
				|| AppSettings.currentNote.pendingText == null || AppSettings.currentFolder == null
				|| NoteStorage.isTrashFolder(AppSettings.currentFolder))
			return;

		// The index from lineAt is a layout line, used below and in the edit methods as a
		// '\n'-separated line index: a list note's lines do not wrap (FiiNoteBase.applyEditorMode).
		int selectedTouchLine = lineAt(y);
		// The long press falls through to the multi-select toggle below, so the pressed line
		// becomes the first marked line.
		if (longPress && !multiSelect && selectedTouchLine != -1) { // Track: long tap to start multiselect mode
			editor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			markedCount = 0;
			note.selectionBar.setCount(0, getLineCount());
			multiSelect = true;
			focusLine = -1;

			// Track: add padding to make room on left for selector
			note.editor.setPadding((int) ((30.0F * AppSettings.currentNote.scaleFactor(0) + 14.0F) * AppSettings.density), 0, (int) (AppSettings.density * 14.0F), 0);
			note.editor.layerCache.setState(0);
			note.editor.invalidate();
			note.relayout();
		}
		touchLine = -1;
		if (selectedTouchLine == -1) {
			editor.invalidate();
			// A tap below the last line with no selection active opens a new TextInputDialog; with
			// a selection active, the tap only clears it.
			if (!multiSelect && selectedLine == -1) {
				((ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
				new TextInputDialog(note, true, null, -1, false).show();
			}
			selectedLine = -1;
			focusLine = -1;
			return;
		}
		if (multiSelect) { // Track: add or remove from multiselect
			boolean select = !isLineSelected(selectedTouchLine);
			if (selectedTouchLine >= markedCount) {
				ensureCapacity(selectedTouchLine - markedCount + 1);
				for (int i = markedCount; i < selectedTouchLine; i++)
					selectedLines[i] = false;
				markedCount = selectedTouchLine + 1;
			}
			selectedLines[selectedTouchLine] = select;
			selectedLine = -1;
			focusLine = -1;
			note.selectionBar.setCount(countSelected(), getLineCount());
		} else {
			Layout layout = editor.getLayout();
			if (layout == null) {
				selectedLine = -1;
				focusLine = -1;
				editor.invalidate();
				return;
			}
			// Tapping the line that is already selected deselects it; tapping any other line moves
			// the selection there.
			if (selectedLine == selectedTouchLine) {
				selectedLine = -1;
				focusLine = -1;
			} else {
				focusLine = -1;
				selectedLine = selectedTouchLine;
			}
			int lineStart = layout.getLineStart(selectedTouchLine);
			// A line starting with the object replacement character may carry a CheckBoxSpan. Only
			// the last span found, and only if it starts exactly at the line start, is toggled.
			// The change is saved at once, and the line stays selected with focusLine on it, even
			// if the tap would otherwise have deselected it.
			if (lineStart >= 0 && lineStart < AppSettings.currentNote.pendingText.length() && AppSettings.currentNote.pendingText.charAt(lineStart) == '\uFFFC') {
				CheckBoxSpan[] cbs = AppSettings.currentNote.pendingText.getSpans(lineStart, lineStart, CheckBoxSpan.class);
				if (cbs.length > 0) {
					int start = AppSettings.currentNote.pendingText.getSpanStart(cbs[cbs.length - 1]);
					if (start == lineStart) {
						cbs[cbs.length - 1].applyToLine(null, AppSettings.currentNote.pendingText, start);
						editor.invalidate();
						AppSettings.currentNote.pendingFlush = true;
						AppSettings.currentNote.saveNote(note, false, false,
								true);
						if (AdHelper.instance != null)
							AdHelper.refresh();
						selectedLine = selectedTouchLine;
						focusLine = selectedLine;
					}
				}
			}
			if (selectedLine == selectedTouchLine) {
				// The popup is asked to show above when the laid-out line is at least as wide as
				// the view.
				boolean fullyVisible = (layout.getLineMax(selectedLine) < note.viewWidth) ? false : true;
				showPopup(fullyVisible);
			}
		}
		editor.invalidate();
	}

	/**
	 * Drag distances use raw coordinates so moving the page under the finger does not change them;
	 * line hit tests use e.getY(), which is relative to the view. DOWN must come first, since it
	 * sets lastX and the start positions.
	 */
	public final void onTouch(MotionEvent e) {
		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (popup != null && popup.isPopupShowing())
				popup.hide();
			pointerId = MotionEventCompat.getPointerId(e, 0);
			int initialScrollY = editor.getScrollY();
			int maxScroll;
			if (note != null) {
				Layout layout = editor.getLayout();
				maxScroll = Math.max((int) Math.max(editor.textRenderer.getContentHeight(), layout == null ? 0 : layout.getHeight()), editor.computeVerticalScrollExtent());
			} else {
				maxScroll = editor.getVerticalScrollRange();
			}
			// maxScroll is at least the current scroll and at least zero, since the height used
			// above is never below the visible extent. It is positive only when the content is
			// taller than the view or already scrolled.
			maxScroll = Math.max(initialScrollY, maxScroll - editor.computeVerticalScrollExtent());
			// A press during a running scroll only stops it: the press is not a tap and selects
			// nothing.
			if (!note.dataCache.scroller.isFinished()) {
				wasFlinging = true;
				isTap = false;
				note.dataCache.stopScroll();
				touchLine = -1;
				selectedLine = -1;
				focusLine = -1;
			} else {
				isTap = true;
				wasFlinging = false;
				touchLine = lineAt((int) e.getY());
				editor.invalidate();
			}
			String cp = AppSettings.currentFolder;
			NoteFolder folder = NoteStorage.getFolder(cp);
			String folderKey = NoteStorage.stripFolder(cp);
			// The neighbouring notes are looked up on each press so that MOVE and UP can page to
			// them. A locked note clears them below and blocks edge swipes and paging.
			AppSettings.nextEntry = folder.findNext(folderKey, AppSettings.currentNote.pageName, false);
			AppSettings.previousEntry = folder.findPrevious(folderKey, AppSettings.currentNote.pageName, false);
			AppSettings.lastLink = null;
			AppSettings.lastFile = null;
			previewArmed = false;
			pendingPageSwitch = false;
			if (note instanceof FiiNote) {
				if (note.isLocked()) {
					AppSettings.nextEntry = null;
					AppSettings.previousEntry = null;
					blocked = true;
				} else {
					blocked = false;
					// With no next note, previewArmed lets a long leftward drag create one in
					// MOVE, but only under the listed conditions on the note, the folder and its
					// template.
					if (AppSettings.nextEntry == null && note.noteKind != 6 && !AppSettings.currentNote.isEmptyNote() && folder == NoteStorage.getNotesStore() && !NoteStorage.isUserFolder(folderKey) && !TemplateStore.getInstance().findTemplate(null, folder.getTemplateName(folderKey)).italic) {
						previewArmed = true;
					}
				}
			}
			scrolling = false;
			note.dataCache.showPanel(0, false, false, null);
			lastX = x;
			touchStartX = x;
			lastY = y;
			touchStartY = y;
			AppSettings.flingTracker.reset();
			AppSettings.flingTracker.addSample(x, y, e.getEventTime());
			// editor.scrolling is set when the content can scroll or the press stopped a scroll.
			// Otherwise, on an unlocked note, the gesture starts as a horizontal page drag.
			if (!isTap || maxScroll > 0) {
				editor.scrolling = true;
			} else if (!blocked) {
				scrolling = true;
			}
			swipeRevealed = false;
			edgeSwipe = !blocked && e.getX() < 18.0F * AppSettings.density;
			return;
		}
		if (lastX == Integer.MIN_VALUE)
			return;
		if (action == MotionEvent.ACTION_MOVE) {
			int deltaX = x - touchStartX;
			// Moving past touchSlop on either axis ends the tap and clears any highlight or single
			// selection.
			if (isTap && (Math.abs(deltaX) > note.touchSlop || Math.abs(y - touchStartY) > note.touchSlop)) {
				isTap = false;
				touchLine = -1;
				selectedLine = -1;
				focusLine = -1;
			}
			if (!isTap) {
				// A rightward drag that began at the edge pulls the side panel in and stays
				// clamped to its width. With a panel 300 px wide and deltaX 150, the content
				// scrolls to 150 and the dimming alpha is 72 of a maximum of 144. This path
				// returns before any paging logic runs.
				if (edgeSwipe && x > touchStartX) {
					note.dataCache.stopScroll();
					if (!swipeRevealed) {
						swipeRevealed = true;
						note.sidePanel.show(AppSettings.currentFolder, true);
						note.sidePanel.searchFrame.setVisibility(View.VISIBLE);
					}
					int reveal = deltaX;
					if (reveal > note.sidePanel.content.getWidth())
						reveal = note.sidePanel.content.getWidth();
					note.sidePanel.content.scrollTo(note.sidePanel.content.getWidth() - reveal, 0);
					int alpha = (int) ((float) reveal / note.sidePanel.content.getWidth() * 144.0F);
					note.sidePanel.searchFrame.setBackgroundColor(FileUtils.withAlpha(alpha, 0xFF000000));
					return;
				}
				if (pendingPageSwitch)
					return;
			}
			if (!scrolling) {
				// The drag is treated as vertical when its y distance is more than half its x
				// distance and beyond the slop. From then on, wasFlinging keeps it from starting a
				// page drag.
				if (!wasFlinging && Math.abs(y - touchStartY) > Math.abs(deltaX) * 0.5F && (y - touchStartY > note.touchSlop || y - touchStartY < -note.touchSlop)) {
					wasFlinging = true;
					isTap = false;
					touchLine = -1;
					selectedLine = -1;
					focusLine = -1;
				}
				AppSettings.flingTracker.addSample(x, y, e.getEventTime());
				if (!isTap) {
					// The pixel delta is divided by zoom into content units. When overScrollBy
					// returns true, the fling samples are reset so a later fling starts from the
					// edge.
					if (editor.overScrollBy(0, (int) ((lastY - y) / editor.zoom))) {
						AppSettings.flingTracker.reset();
					}
					editor.inputHandler.onScroll(0.0F, y - lastY);
				}
				lastY = y;
				lastX = x;
			}
			if (!isTap && !blocked && (scrolling || !wasFlinging && (x > touchStartX + note.touchSlop || x < touchStartX - note.touchSlop))) {
				// A rightward drag past twice the slop with no previous note posts ReturnToHomeTask
				// instead of paging.
				if (AppSettings.previousEntry == null && x > touchStartX + note.touchSlop * 2) {
					pendingPageSwitch = true;
					FileUtils.runWithPermission(note, new ReturnToHomeTask(this), true);
				} else {
					int moveX = lastX - x;
					// moveX is negative when the finger moves right, toward the previous note; the
					// page then follows at half speed.
					note.dataCache.scrollBy(moveX < 0 ? moveX / 2 : moveX, 0);
					lastX = x;
					scrolling = true;
					editor.scrolling = false;
					// The next note is made only once the drag has gone 60 dp to the left.
					if (previewArmed && AppSettings.nextEntry == null && x < touchStartX - 60.0F * AppSettings.density) {
						previewArmed = false;
						String cp2 = AppSettings.currentFolder;
						NoteFolder folder2 = NoteStorage.getFolder(cp2);
						String key2 = NoteStorage.stripFolder(cp2);
						AppSettings.nextEntry = folder2.createNote(note, key2, null, 0);
					}
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			editor.scrolling = false;
			lastX = Integer.MIN_VALUE;
			// On UP a tap selects a line; on CANCEL it only removes the press highlight.
			if (isTap) {
				e.getX();
				if (action == MotionEvent.ACTION_UP) {
					selectLine((int) e.getY(), false);
				} else {
					touchLine = -1;
					editor.invalidate();
				}
			} else {
				if (x > touchStartX && swipeRevealed) {
					VelocityTracker tracker = note.velocityTracker;
					tracker.computeCurrentVelocity(1000, note.maxFlingVelocity);
					int velocity = (int) VelocityTrackerCompat.getXVelocity(tracker, pointerId);
					// The side panel stays open if it was dragged past half its width, or flung
					// right past the minimum distance and speed. Anything less closes it below.
					if (x - touchStartX > note.sidePanel.content.getWidth() / 2 || x - touchStartX > note.minFlingDistance && velocity > note.minFlingVelocity) {
						swipeRevealed = false;
						note.sidePanel.searchFrame.setVisibility(View.INVISIBLE);
						note.sidePanel.setVisible(true);
						lastX = Integer.MIN_VALUE;
						return;
					}
				}
				if (swipeRevealed) {
					swipeRevealed = false;
					note.sidePanel.close(true);
				}
				if (scrolling) {
					VelocityTracker tracker = note.velocityTracker;
					tracker.computeCurrentVelocity(1000, note.maxFlingVelocity);
					int velocity = (int) VelocityTrackerCompat.getXVelocity(tracker, pointerId);
					int deltaX = x - touchStartX;
					// A fast swipe decides by direction. Without one, a distance over a third of
					// AppSettings.swipeDistance still pages: with 300 that is 100 px. Anything
					// shorter, or a swipe with no note in that direction, snaps back.
					if (Math.abs(deltaX) > note.minFlingDistance && Math.abs(velocity) > note.minFlingVelocity) {
						// Rightward moves go to the previous note and leftward moves to the next. A flick
						// whose velocity points against its distance snaps back.
						if (deltaX > 0) {
							if (velocity > 0 && AppSettings.previousEntry != null) {
								note.showPrevious(AppSettings.previousEntry, velocity);
							} else {
								note.dataCache.snapBack();
								note.editor.invalidate();
								editor.invalidate();
							}
						} else if (velocity < 0 && AppSettings.nextEntry != null) {
							note.showNext(AppSettings.nextEntry, velocity);
						} else {
							note.dataCache.snapBack();
							note.editor.invalidate();
							editor.invalidate();
						}
					} else if (Math.abs(deltaX) > AppSettings.swipeDistance / 3) {
						if (deltaX > 0 && AppSettings.previousEntry != null) {
							note.showPrevious(AppSettings.previousEntry, velocity);
						} else if (deltaX < 0 && AppSettings.nextEntry != null) {
							note.showNext(AppSettings.nextEntry, velocity);
						} else {
							note.dataCache.snapBack();
							note.editor.invalidate();
							editor.invalidate();
						}
					} else {
						note.dataCache.snapBack();
						note.editor.invalidate();
						editor.invalidate();
					}
					note.dataCache.invalidate();
				} else {
					// Vertical gestures end in a fling with the reversed y velocity, or in
					// flingBack when the velocity is at or below flingMinVelocity.
					AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
					int velocity = AppSettings.flingTracker.getVelocityY();
					if (Math.abs(velocity) > AppSettings.flingMinVelocity) {
						editor.fling(0, -velocity);
						if (Math.abs(velocity) > AppSettings.flingMinVelocity)
							editor.inputHandler.onScroll(velocity, 0.0F);
					} else {
						editor.flingBack();
					}
					editor.invalidate();
				}
			}
		}
	}

	/**
	 * Replaces the text of the single selected line with ssb and keeps its newline. It does
	 * nothing in multi-select or with no selection, then shows the popup again below the line.
	 */
	public final void paste(FiiSpannableStringBuilder ssb) {
		if (AppSettings.currentNote.pendingText != null && AppSettings.currentNote.pendingText.length() != 0 && selectedLine != -1 && !multiSelect) {
			note.internalEdit = true;
			try {
				int pos = 0;
				for (int i = 0;;) {
					int j = TextUtils.indexOf(AppSettings.currentNote.pendingText,
							'\n', pos);
					if (j == -1) {
						if (i == selectedLine) {
							AppSettings.currentNote.pendingText.replace(pos,
									AppSettings.currentNote.pendingText.length(), "");
							AppSettings.currentNote.pendingText.replace(pos, pos, ssb);
						}
						break;
					}
					if (i == selectedLine) {
						AppSettings.currentNote.pendingText.replace(pos, j, "");
						AppSettings.currentNote.pendingText.replace(pos, pos, ssb);
						break;
					}
					i++;
					pos = j + 1;
					if (AppSettings.currentNote.pendingText.length() == pos)
						break;
				}
			} finally {
				note.internalEdit = false;
			}
			AppSettings.currentNote.restorePendingText(note);
			showPopup(false);
		}
	}

	public final void showPopup(boolean above) {
		if (selectedLine != -1) {
			if (popup == null)
				popup = new SelectionPopup(note);
			popup.show(above);
		}
	}

	public final boolean isLineSelected(int line) {
		return line < markedCount ? selectedLines[line] : false;
	}

	public final float getLineTop(int index) {
		float zoom = AppSettings.currentNote.scaleFactor(note.viewWidth);
		float top;
		if (index == 0) {
			top = (AppSettings.density * 5.96F) * zoom;
			top = (int) (top + 0.5F) * editor.zoom;
			top -= editor.getScrollY() * editor.zoom;
			return top;
		}
		float lineHeight = (int) (29.2F * AppSettings.density * zoom + 0.5F) * AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()];
		lineHeight = (int) (lineHeight + 0.5F) * editor.zoom;
		top = (int) (29.2F * AppSettings.density * zoom + 0.5F) * editor.zoom;
		float heightContribution = (AppSettings.density * 5.96F) * zoom;
		heightContribution = (int) (heightContribution + 0.5F) * editor.zoom;
		top = top + heightContribution + lineHeight * (index - 1);
		top -= editor.getScrollY() * editor.zoom;
		return top;
	}

	/**
	 * Works as a toggle: when every line is already marked, the marks are cleared by setting
	 * markedCount to 0. Otherwise all entries up to markedCount are marked, including any past the
	 * last line.
	 */
	public final void selectAll() {
		int lineCount = getLineCount();
		int selectedCount;
		if (countSelected() == lineCount) {
			markedCount = 0;
			selectedCount = 0;
		} else {
			if (lineCount > markedCount) {
				ensureCapacity(lineCount - markedCount);
				markedCount = lineCount;
			}
			for (int i = 0; i < markedCount; i++)
				selectedLines[i] = true;
			selectedCount = lineCount;
		}
		selectedLine = -1;
		focusLine = -1;
		note.selectionBar.setCount(selectedCount, lineCount);
		editor.invalidate();
	}

	/**
	 * Leaves the widened left padding in place; exitSelection restores it.
	 */
	public final void clearSelection() {
		if (popup != null && popup.isPopupShowing())
			popup.hide();
		markedCount = 0;
		touchLine = -1;
		selectedLine = -1;
		focusLine = -1;
		multiSelect = false;
	}

	/**
	 * Colours each marked line, or the single selected one, then refreshes the note once.
	 */
	public final void applyToSelection(int color) {
		if (AppSettings.currentNote.pendingText == null || AppSettings.currentNote.pendingText.length() == 0)
			return;
		if (multiSelect) {
			for (int i = 0; i < markedCount; i++) {
				if (selectedLines[i])
					clearLine(i, color);
			}
		} else if (selectedLine != -1) {
			clearLine(selectedLine, color);
		}
		AppSettings.currentNote.restorePendingText(note);
	}

	public final void exitSelection() {
		if (multiSelect) {
			clearSelection();

			// Track: remove extra padding set by selector
			note.editor.setPadding((int) (AppSettings.density * 14.0F), 0, (int) (AppSettings.density * 14.0F), 0);
			note.editor.layerCache.setState(0);
			note.editor.invalidate();
			note.relayout();
		}
	}

	public final void moveUp() {
		FiiSpannableStringBuilder ssb = extractSelection();
		if (ssb == null || ssb.length() == 0)
			return;
		if (multiSelect) {
			int firstMarked;
			for (firstMarked = 0; firstMarked < markedCount && !selectedLines[firstMarked]; firstMarked++) {}
			replaceLine(firstMarked, ssb);
			int targetStart = Math.max(0, firstMarked - 1);
			// Counted before the flags are cleared. The block ends no later than the last marked
			// line, so it stays below markedCount.
			int selectionLength = countSelected();
			for (int i = 0; i < markedCount; i++) selectedLines[i] = false;
			for (int i = targetStart; i < targetStart + selectionLength; i++) selectedLines[i] = true;
		} else {
			replaceLine(selectedLine, ssb);
			// The moved line keeps focus only if it had it before.
			boolean wasFocused = (focusLine == selectedLine);
			selectedLine--;
			if (selectedLine < 0)
				selectedLine = 0;
			focusLine = wasFocused ? selectedLine : -1;
		}
		AppSettings.currentNote.restorePendingText(this.note);
	}

	/**
	 * lineCount is read before the edit and bounds the new single-selection index.
	 */
	public final void moveDown() {
		int lineCount = getLineCount();
		if (lineCount == 0)
			return;
		FiiSpannableStringBuilder ssb = extractSelection();
		if (ssb == null || ssb.length() == 0)
			return;
		if (multiSelect) {
			int size;
			for (size = markedCount - 1; size >= 0 && !selectedLines[size]; size--) {}
			// When the last marked line is the last valid entry and more lines follow, one
			// unmarked entry is added so the block can be marked one line further down.
			if (size == markedCount - 1 && markedCount < lineCount) {
				ensureCapacity(1);
				selectedLines[markedCount++] = false;
			}
			int selectionLength = countSelected();
			pasteLine(size - selectionLength + 1, ssb);
			size = size + 2;
			int targetEnd = Math.min(markedCount, size);
			for (int i = 0; i < markedCount; i++) selectedLines[i] = false;
			for (int i = targetEnd - selectionLength; i < targetEnd; i++) selectedLines[i] = true;
		} else {
			pasteLine(selectedLine, ssb);
			boolean wasFocused = (focusLine == selectedLine);
			selectedLine++;
			if (selectedLine > lineCount - 1)
				selectedLine = lineCount - 1;
			focusLine = wasFocused ? selectedLine : -1;
		}
		AppSettings.currentNote.restorePendingText(note);
	}

	/**
	 * Walks the lines as extractSelection does but discards them. Afterwards the multi-select
	 * marks or the single selection are cleared.
	 */
	public final void deleteSelection() {
		if (AppSettings.currentNote.pendingText == null || AppSettings.currentNote.pendingText.length() == 0)
			return;
		note.internalEdit = true;
		try {
			if (multiSelect) {
				int lineIndex = 0, pos = 0;
				while (true) {
					int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
					if (nl == -1) {
						if (lineIndex < markedCount && selectedLines[lineIndex]) {
							int deleteFrom = pos > 0 ? pos - 1 : pos;
							AppSettings.currentNote.pendingText.replace(deleteFrom, AppSettings.currentNote.pendingText.length(), "");
						}
						break;
					}
					if (lineIndex < markedCount && selectedLines[lineIndex]) {
						AppSettings.currentNote.pendingText.replace(pos, nl + 1, "");
						lineIndex++;
					} else {
						lineIndex++;
						pos = nl + 1;
					}
					if (AppSettings.currentNote.pendingText.length() == pos) break;
				}
				markedCount = 0;
			} else if (selectedLine != -1) {
				int lineIndex = 0, pos = 0;
				do {
					int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
					if (nl == -1) {
						if (lineIndex == selectedLine) {
							int deleteFrom = pos > 0 ? pos - 1 : pos;
							AppSettings.currentNote.pendingText.replace(deleteFrom, AppSettings.currentNote.pendingText.length(), "");
						}
						break;
					}
					if (lineIndex == selectedLine) {
						AppSettings.currentNote.pendingText.replace(pos, nl + 1, "");
						break;
					}
					lineIndex++;
					pos = nl + 1;
					if (AppSettings.currentNote.pendingText.length() == pos) break;
				} while (true);
				selectedLine = -1;
				focusLine = -1;
			}
		} finally {
			note.internalEdit = false;
		}
		AppSettings.currentNote.restorePendingText(note);
	}

	/**
	 * Moves the selection to the top of the note, adding a newline only when text remains. The
	 * marks are then set on the first count entries.
	 */
	public final void insertAtTop() {
		FiiSpannableStringBuilder ssb = extractSelection();
		if (ssb == null || ssb.length() == 0)
			return;
		note.internalEdit = true;
		AppSettings.currentNote.pendingText.replace(0, 0, AppSettings.currentNote.pendingText.length() > 0 ? NoteDocument.appendNewline(ssb) : ssb);
		note.internalEdit = false;
		if (multiSelect) {
			int size = countSelected();
			for (int i = 0; i < size; i++) selectedLines[i] = true;
			for (int i = size; i < markedCount; i++) selectedLines[i] = false;
		} else {
			boolean wasFocused = (focusLine == selectedLine);
			selectedLine = 0;
			focusLine = wasFocused ? selectedLine : -1;
		}
		AppSettings.currentNote.restorePendingText(note);
	}

	/**
	 * Moves the selection to the end of the note after a newline. The marks are then extended to
	 * every line, and only the last count entries are set.
	 */
	public final void appendSelection() {
		int lineCount = getLineCount();
		if (lineCount == 0)
			return;
		FiiSpannableStringBuilder ssb = extractSelection();
		if (ssb == null || ssb.length() == 0)
			return;
		note.internalEdit = true;
		NoteDocument.appendNewline(AppSettings.currentNote.pendingText);
		AppSettings.currentNote.pendingText.replace(AppSettings.currentNote.pendingText.length(), AppSettings.currentNote.pendingText.length(), ssb);
		note.internalEdit = false;
		if (multiSelect) {
			if (lineCount > markedCount) {
				ensureCapacity(lineCount - markedCount);
				for (int i = markedCount; i < lineCount; i++) selectedLines[i] = false;
				markedCount = lineCount;
			}
			int size = countSelected();
			for (int i = 0; i < markedCount - size; i++) selectedLines[i] = false;
			for (int i = markedCount - size; i < markedCount; i++) selectedLines[i] = true;
		} else {
			boolean wasFocused = (focusLine == selectedLine);
			int lastLine = lineCount - 1;
			selectedLine = lastLine;
			focusLine = wasFocused ? selectedLine : -1;
		}
		AppSettings.currentNote.restorePendingText(note);
	}

	/**
	 * Copies without changing the note. Lines are joined with the note's own newline text, each
	 * part is passed through restoreNewlines, and the result goes to copyNoteText along with the
	 * note's attachment folder.
	 */
	public final void copySelection() {
		FiiSpannableStringBuilder ssb = null;
		if (AppSettings.currentNote.pendingText != null && AppSettings.currentNote.pendingText.length() != 0) {
			if (multiSelect) {
				ssb = new FiiSpannableStringBuilder();
				String newlineStr = AppSettings.currentNote.getNewlineText();
				int pos = 0;
				for (int lineIdx = 0;;) {
					int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
					if (nl == -1) {
						if (lineIdx < markedCount && selectedLines[lineIdx]) {
							if (ssb.length() != 0)
								ssb.append(newlineStr);
							FiiSpannableStringBuilder part = SpanUtils.extractRange(
									AppSettings.currentNote.pendingText, pos, AppSettings.currentNote.pendingText.length(), null, null, 0, true, false);
							ssb.append(NoteDocument.restoreNewlines(part));
						}
						break;
					}
					if (lineIdx < markedCount && selectedLines[lineIdx]) {
						if (ssb.length() != 0)
							ssb.append(newlineStr);
						FiiSpannableStringBuilder part = SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos, nl, null, null, 0, true, false);
						ssb.append(NoteDocument.restoreNewlines(part));
						lineIdx++;
						pos = nl + 1;
					} else {
						lineIdx++;
						pos = nl + 1;
					}
					if (AppSettings.currentNote.pendingText.length() == pos)
						break;
				}
			} else if (selectedLine != -1) {
				int pos = 0;
				for (int lineIdx = 0;;) {
					int nl = TextUtils.indexOf(AppSettings.currentNote.pendingText, '\n', pos);
					if (nl == -1) {
						if (lineIdx == selectedLine) {
							FiiSpannableStringBuilder part = SpanUtils.extractRange(
									AppSettings.currentNote.pendingText, pos, AppSettings.currentNote.pendingText.length(), null, null, 0, true, false);
							ssb = NoteDocument.restoreNewlines(part);
						}
						break;
					}
					if (lineIdx == selectedLine) {
						ssb = SpanUtils.extractRange(AppSettings.currentNote.pendingText, pos,
								nl, null, null, 0, true, false);
						ssb = NoteDocument.restoreNewlines(ssb);
						break;
					}
					lineIdx++;
					pos = nl + 1;
					if (AppSettings.currentNote.pendingText.length() == pos)
						break;
				}
			}
		}
		if (ssb != null && ssb.length() != 0)
			note.sectionItems.copyNoteText(AppSettings.currentNote.getAttachDir(), ssb, true);
	}

	private int countSelected() {
		int size = 0;
		for (int i = 0; i < markedCount; i++) {
			if (selectedLines[i]) size++;
		}
		return size;
	}

	/**
	 * Returns 0 when there is no layout or its text is empty; otherwise it counts layout lines,
	 * not '\n'-separated ones.
	 */
	private int getLineCount() {
		Layout layout = editor.getLayout();
		return layout == null || layout.getText().length() == 0 ? 0 : layout.getLineCount();
	}
}
