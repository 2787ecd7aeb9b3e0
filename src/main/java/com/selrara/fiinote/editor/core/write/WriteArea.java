/*
 * A custom Android view that captures pen and finger touches as ink strokes, keeps them in a
 * StrokeWriter, renders them through the editor's layer cache, and turns finished ink into image
 * spans for the editor or the recognizer. dispatchTouchEvent sends down, move, up and cancel
 * events to beginTouch, addInkPoint and endTouch. Gesture touches either hit-test existing strokes
 * and remove them on release, or are passed to the recognizer as a gesture. The horizontal scroll
 * offset, the atStartOffset, scrollBlocked, handleActive and pendingHandleDraw flags and the dirty
 * rectangle are shared by touch handling and onDraw, which reads them to decide where the cached
 * bitmap goes and which strip is masked. commit, cancel and selectRange all pass through
 * resetState, which wipes the undo history and the stroke data.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.undo.UndoManager;
import com.selrara.fiinote.editor.gesture2.PointStepper;
import com.selrara.fiinote.editor.gesture2.TouchInput;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.LinkedList;

public class WriteArea extends View {

	/**
	 * The context is cast to FiiNoteBase, so inflating this view in any other kind of context
	 * throws ClassCastException. The undo manager and drawables are created once here and live as
	 * long as the view.
	 */
	public WriteArea(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		hostNote = (FiiNoteBase) context;

		drawingState = new StrokeWriter();

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);

		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		// Semi-transparent grey, used by onDraw to shade the extra gap shown when wide character
		// spacing is in effect.
		highlightPaint.setColor(0x80808080);

		setDrawingCacheEnabled(false);

		// Create undo manager
		inputRecorder = new UndoManager(context);

        selectHandleMiddle  = hostNote.getResources().getDrawable(R.drawable.abc_text_select_handle_middle_mtrl_dark);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xFF717171);
        tooltipFrame = hostNote.getResources().getDrawable(R.drawable.tooltip_frame_dark);
		
	}

	/**
	 * Holds every point, stroke and bound of the current ink; touch handling, scrolling, drawing
	 * and commit all read or change this one object.
	 */
	protected final StrokeWriter drawingState;

	/**
	 * Set through setController; almost every method dereferences it, so it must be set before the
	 * first touch or draw.
	 */
	WriteController controller;

	/**
	 * Receives a recordChar call with the scroll offset and the index of each stroke as it ends,
	 * and removeStrokes reports erasures to it; resetState clears it.
	 */
	public final UndoManager inputRecorder;

	public boolean touchActive;
	private boolean isEraserMode;

	/**
	 * Message 1 is posted with a delay at the end of some ink strokes and removed at the next
	 * touch down and in resetState, so it only arrives if no new touch starts in time.
	 */
	private final Handler hWriteAreaHandler = new WriteAreaHandler(this);

	/**
	 * Running total of every shift applied through scrollBy; resetState and an empty
	 * setScrollOffset put it back to 0.
	 */
	protected int scrollOffset;

	/**
	 * Adds one clamped sample to the current stroke and chooses between a partial and a full
	 * invalidate. dirtyRect.right equal to Integer.MIN_VALUE marks the dirty rectangle as empty;
	 * each branch restores that mark after invalidating.
	 */
	private void addInkPoint(int x, int y, short pressure) {
		if (y >= getHeight())
			y = getHeight() - 1;
		if (y < 0)
			y = 0;

		if (x >= getWidth())
			x = getWidth() - 1;
		if (x < 0)
			x = 0;

		long t = System.currentTimeMillis();

		// Mode 1 draws with no page layout and an unbounded scroll position, so only the touched
		// rectangle needs repainting.
		if (controller.mode == 1) {
			if (drawingState.addPoint(pendingFullInvalidate, (short) x, (short) y, pressure, dirtyRect,
					strokeCanvas, null, Float.MAX_VALUE, true, false, 0.8f)) {
				// Repaint at most once per millisecond, unless pendingFullInvalidate (set when a
				// stroke begins) forces the first one through.
				if (pendingFullInvalidate || (t - lastInvalidateTime > 0)) {
					if (dirtyRect.right != Integer.MIN_VALUE) {
						// The dirty rectangle includes stroke width, so it can reach past the
						// view; it is clipped to the view bounds before invalidating.
						invalidate(Math.max(0, dirtyRect.left), Math.max(0, dirtyRect.top), Math.min(getWidth(), dirtyRect.right), Math.min(getHeight(), dirtyRect.bottom));
						dirtyRect.right = Integer.MIN_VALUE;
					}

					lastInvalidateTime = t;
					pendingFullInvalidate = false;
				}
			}
		} 
		else {
			// Horizontal position of the page layout passed to addPoint. For right-to-left notes
			// it is derived from content width: density 2, writePadHeight 400 and topMarginRatio
			// 0.2 give totalHeight 320 and scrollPx 56.8, so a content width of 100 becomes about
			// 563.4, and a 500 px view at offset 0 yields scrollX of about 63.4.
			float scrollX = -scrollOffset;

			if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
				// Convert the content width to view pixels
				float scrollPx = 28.4f*AppSettings.density;
				float totalHeight = AppSettings.getInstance(null).writePadHeight * (1 - AppSettings.getInstance(null).topMarginRatio);
				float extra = controller.getContentWidth() / (scrollPx / totalHeight);
				scrollX = extra - getWidth() - scrollOffset;
			}
			
			// The first accepted point that enters the trailing scroll zone while at the start
			// offset switches to the scrolled layout, which onDraw paints differently, so the
			// whole view is invalidated instead of just the dirty rectangle.
			if (atStartOffset && shouldStartScroll(x)) {
				if (!drawingState.addPoint(pendingFullInvalidate, (short) x, (short) y,
						pressure, dirtyRect, strokeCanvas, controller.pageLayout, scrollX, true, false, 0.8f))
					return;

				atStartOffset = false;
				invalidate();
				dirtyRect.right = Integer.MIN_VALUE;

				lastInvalidateTime = t;
			} else {
				if (!drawingState.addPoint(pendingFullInvalidate, (short) x, (short) y,
						pressure, dirtyRect, strokeCanvas, controller.pageLayout, scrollX, true, false, 0.8f))
					return;

				// pendingHandleDraw is set by onDraw while the ink is shown scrolled; once the pen
				// comes back within the leading margin plus one character gap, the flag is cleared
				// and the view fully repainted.
				if (pendingHandleDraw) {
					// Gap between characters
					float pts = AppSettings.spacingPercents[AppSettings.getInstance(null).spacingIndex]*0.8f;
					pts /= 100.0f;
					if (!AppSettings.getInstance(null).allowWideSpacing) {
						pts = Math.min(pts, 0.2f);
					}
					float hpx = AppSettings.getInstance(null).writePadHeight*(1-AppSettings.getInstance(null).topMarginRatio)*pts;

					if (isNearRightEdge(hpx, x)) {
						pendingHandleDraw = false;
						if (!scrollBlocked) {
							invalidate();
							dirtyRect.right = Integer.MIN_VALUE;
							lastInvalidateTime = t;
							pendingFullInvalidate = false;
						}
					}
				}

				if (pendingFullInvalidate || (t - lastInvalidateTime > 0)) {
					if (dirtyRect.right != Integer.MIN_VALUE) {
						// While scrolled and not blocked, onDraw offsets the cached bitmap, so a
						// partial rectangle in view coordinates would miss the shifted pixels.
						if (!atStartOffset && !scrollBlocked) {
							invalidate();
						} else {
							invalidate(Math.max(0, dirtyRect.left), Math.max(0, dirtyRect.top), Math.min(getWidth(), dirtyRect.right), Math.min(getHeight(), dirtyRect.bottom));
						}

						dirtyRect.right = Integer.MIN_VALUE;
					}

					lastInvalidateTime = t;
				}
			}

			pendingFullInvalidate = false;
		}
	}

	/**
	 * Moves the ink to the given scroll offset, limits drawingState to the range x..y, then sets
	 * the layer cache state and rebuilds it through redrawLayer before repainting this view, the
	 * editor in mode 0, and the preview.
	 */
	public final void applyScrollAndRefresh(int newOffset, int x, int y) {
		if (scrollOffset != newOffset)
			scrollBy(newOffset - scrollOffset);
		drawingState.setRange(x, y);

		hostNote.editor.layerCache.setState(0);
		redrawLayer();
		invalidate();
		if (controller.mode == 0)
			hostNote.editor.invalidate();
		controller.previewView.invalidate();
	}

	/**
	 * Same refresh as applyScrollAndRefresh, but limits drawingState to the first count entries of
	 * an explicit array of stroke indices.
	 */
	public final void applyScrollAndRefreshArray(int newOffset, int[] indices, int count) {
		if (scrollOffset != newOffset)
			scrollBy(newOffset - scrollOffset);
		drawingState.setStrokes(indices, count);

		hostNote.editor.layerCache.setState(0);
		redrawLayer();
		invalidate();
		if (controller.mode == 0)
			hostNote.editor.invalidate();
		controller.previewView.invalidate();
	}
	/**
	 * Starts a touch sequence. In order: cancel the pending delayed message and any fling, reject
	 * the touch when there is no note or no room for data, start a top-margin drag if the handle
	 * was hit, close the scroll handle if its tap box was hit, and finally start either a gesture
	 * or an ink stroke.
	 */
	private void beginTouch(MotionEvent event) {

		hWriteAreaHandler.removeMessages(1);
		hostNote.editor.mScroller.abortAnimation();

		if (AppSettings.currentNote == null)
			return;

		// No more room on this page
		if (drawingState.dataSize > DataWriter.maxValue - 1000) {
			touchActive = false;
			return;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (y >= getHeight())
			y = getHeight() - 1;
		if (y < 0)
			y = 0;

		if (x >= getWidth())
			x = getWidth() - 1;
		if (x < 0)
			x = 0;

		// handleBounds is filled by onDraw only when the margin handle is drawn; a hit records the
		// drag start, and dragStartY >= 0 then routes move and up events to margin dragging.
		if (!handleBounds.isEmpty() && handleBounds.contains(x, y)) {
			dragStartY = y;
			scrollStartY = AppSettings.getInstance(null).topMarginRatio;
			invalidate();

			return;
		}

		dragStartY = -1;

		// Gap between characters
		float pts = AppSettings.spacingPercents[AppSettings.getInstance(null).spacingIndex]*0.8f;
		pts /= 100.0f;
		if (!AppSettings.getInstance(null).allowWideSpacing) {
			pts = Math.min(pts, 0.2f);
		}
		float hpx = AppSettings.getInstance(null).writePadHeight*(1-AppSettings.getInstance(null).topMarginRatio)*pts;

		// handleHit is only true while onDraw shows the scroll handle. Example with density 2, hpx
		// 60 and width 1000: rightLimit = min(560, 520) = 520 and rightAdjust 20, so in
		// left-to-right the tap box is x in (448, 520), y in (0, 72).
		if (handleHit) {
			int rightAdjust = (int) (10.0f*AppSettings.density);

			float rightLimit = Math.min(250.0f*AppSettings.density + hpx, getWidth()*0.52f);
			if (AppSettings.currentNote.rtl) {
				if (x > (int) (getWidth() - rightLimit) && x < (int) (getWidth() - rightLimit + 16.0f*AppSettings.density + rightAdjust + rightAdjust) && y > 0 && y < (int) (16.0f*AppSettings.density + rightAdjust + rightAdjust)) {
					resetSelectionState();
					return;
				}
			} else {

				if (x > (int) (rightLimit - 16.0f*AppSettings.density - rightAdjust - rightAdjust) && x < (int) rightLimit && y > 0 && y < (int) (16.0f*AppSettings.density + rightAdjust + rightAdjust)) {
					resetSelectionState();
					return;
				}
			}
		}

		boolean isStylus = EditorHelper.isStylus(event);
		// In stylus-only mode a plain finger touch marks penInput false; an eraser event still
		// counts as pen input.
		if (AppSettings.getInstance(hostNote).stylusOnly && !isStylus && !EditorHelper.isEraserEvent(event)) {
			hostNote.editor.penInput = false;
		} else {
			hostNote.editor.penInput = true;
		}
		// The pointer index comes from the action bits; for ACTION_DOWN it is 0, and when
		// re-entered from ACTION_POINTER_DOWN it is the newly added pointer, whose id later move
		// and up events must match.
		activePointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		isEraserMode = FileUtils.isPenInput(isStylus);
		touchActive = true;

		// Rebuild the cached canvas if needed
		if (!drawingState.isEmpty() && hostNote.editor.layerCache.getMode() != 7)
			redrawLayer();

		// A touch is a gesture rather than ink when it is an eraser event, a finger in stylus-only
		// mode, or any touch while suppressed with an active selection bar entry.
		gestureInProgress = EditorHelper.isEraserEvent(event) || ((AppSettings.getInstance(hostNote).stylusOnly && !hostNote.editor.penInput && touchActive) || (suppressed && ((FiiNote) hostNote).selectionBar.getActiveId() != -1));
		if (gestureInProgress) {
			resetSelectionState();
			strokePath.reset();
			drawingStroke = true;
			strokePath.moveTo(x, y);
			downX = x;
			downY = y;

			// With existing ink the gesture erases: hit testing is prepared, the point stepper
			// starts at the down point, and the first hit is recorded. With no ink in mode 0 it
			// becomes a recognizer gesture drawn in yellow; otherwise the touch is dropped.
			if (!drawingState.isEmpty()) {
				pointCount = 0;
				drawingState.prepareHitTest(getWidth(), getHeight());
				strokeSmoother.setStart(x, y);
				lastHitIndex = -1;
				recordHitIndex(x, y);
				ThemePaints.selectionPaint.setColor(0xff808080);
			} else if (controller.mode == 0) {
				ThemePaints.joinedStrokePaint.setColor(0xFFFFFF00);
				ThemePaints.joinedStrokePaint.setStrokeWidth(AppSettings.getInstance(null).penWidth*0.8f*AppSettings.density);
				hostNote.recognizer.start();
				hostNote.recognizer.addEvent(event);
			} else {
				touchActive = false;
			}
		} else {
			int color = hostNote.brushPrefs.getColor();
			if (drawingState.isEmpty()) {
				int overlayColor = 0;

				// -0x1000000 is 0xFF000000, opaque black, so the theme default colour is stored as
				// an explicit black.
				if (color == ThemePaints.defaultColor)
					color = -0x1000000;
				if (controller.mode == 1) {
					// The pen colour itself is the overlay on a light page when page colours are
					// used; otherwise FileUtils.adjustColor derives it.
					if (AppSettings.getInstance(null).usePageColor && (AppSettings.currentNote == null || !AppSettings.currentNote.isDark())) {
						overlayColor = color;
					} else {
						overlayColor = FileUtils.adjustColor(color);
					}

					hostNote.editor.layerCache.clear();
                    strokeCanvas = hostNote.editor.layerCache.getCanvas(7);

					dirtyRect.right = Integer.MIN_VALUE;
					if (isEraserMode)
						TouchInput.startPressure();
				} else {
					scrollBlocked = false;
					pendingHandleDraw = pendingHandleDraw = false;
					handleActive = false;
					if (AppSettings.getInstance(null).usePageColor && (AppSettings.currentNote == null || !AppSettings.currentNote.isDark())) {
						overlayColor = color;
					} else {
						overlayColor = FileUtils.adjustColor(color);
					}

					controller.setIdle(false);
					if (controller.bitmap != null)
						controller.bitmap.eraseColor(0);

					hostNote.editor.layerCache.clear();

                    strokeCanvas = hostNote.editor.layerCache.getCanvas(7);

					dirtyRect.right = Integer.MIN_VALUE;
					if (isEraserMode)
						TouchInput.startPressure();

					// The starting side decides whether the first stroke begins at the start
					// offset. With width 1000 panHalf is 400, so left-to-right starts there when x
					// < 600 and right-to-left when x > 400.
					float panHalf = getWidth() * 0.4f;
					if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
						atStartOffset = x > panHalf;
					else
						atStartOffset = x < getWidth() - panHalf;

					hostNote.recognizer.start();
				}

				lastEventTime = event.getEventTime();
				short pressure = TouchInput.getPressure(event, isEraserMode);
				// Only the first stroke of a session passes the overlay colour; later strokes pass
				// 0.
				drawingState.beginStroke((short) x, (short) y, pressure, isEraserMode, color, !AppSettings.getInstance(null).usePageColor || (AppSettings.currentNote != null && AppSettings.currentNote.isDark()), true, false, 0.8f, overlayColor);
				hostNote.recognizer.addEvent(event);
				pendingFullInvalidate = true;
				// Editor invalidation stays off for the whole stroke and is turned back on at the
				// start of endTouch.
				hostNote.editor.enableInvalidate(false);
			} else {
				// For later strokes the default colour becomes black only when the ink's pen
				// colour is already black.
				if (color == ThemePaints.defaultColor && drawingState.penColor == Color.BLACK)
					color = -0x1000000;


				lastEventTime = event.getEventTime();

				if (controller.mode == 0) {
					if (atStartOffset) {
						if (shouldStartScroll(x)) {
							atStartOffset = false;
							handleActive = false;
							invalidate();
							dirtyRect.right = Integer.MIN_VALUE;
							lastInvalidateTime = System.currentTimeMillis();
						}
					} else {
						boolean handleGrab = false;
						// At the scroll limit with the handle active and not blocked, a touch
						// inside the handle area scrolls the ink back so its trailing edge sits 38
						// dp from the leading side. Left-to-right with density 2 and
						// drawingState.right 900 scrolls by 76 - 900 = -824.
						if (isAtScrollLimit() && !scrollBlocked && handleActive) {
							float rightLimit = Math.min(250.0f*AppSettings.density + hpx, getWidth()*0.52f);

							if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
								handleGrab = x > getWidth() - rightLimit;
							else
								handleGrab = x < rightLimit;
						}

						if (handleGrab) {
							scrollBy(AppSettings.currentNote != null && AppSettings.currentNote.rtl ? (int) (getWidth() - 38.0f*AppSettings.density - drawingState.left) : (int) (38.0f*AppSettings.density - drawingState.right));
							// A cache in mode 7 is given state 8; redrawLayer has its own branch
							// for when getMode reports 8.
							if (hostNote.editor.layerCache.getMode() == 7)
								hostNote.editor.layerCache.setState(8);

							atStartOffset = true;
							handleActive = false;
							invalidate();
							dirtyRect.right = Integer.MIN_VALUE;
							lastInvalidateTime = System.currentTimeMillis();
						}
					}

					if (atStartOffset) {
						if (pendingHandleDraw) {
							if (isNearRightEdge(hpx, x)) {
								pendingHandleDraw = false;
								if (!scrollBlocked) {
									invalidate();
									dirtyRect.right = Integer.MIN_VALUE;
									lastInvalidateTime = System.currentTimeMillis();
								}
							}
						}
					}
				}


				short pressure = TouchInput.getPressure(event, isEraserMode);
				// Later strokes reuse the existing colour choice and pass 0 as overlay colour.
				drawingState.beginStroke((short) x, (short) y, pressure, isEraserMode, color, !AppSettings.getInstance(null).usePageColor || (AppSettings.currentNote != null && AppSettings.currentNote.isDark()), true, false, 0.8f, 0);
				hostNote.recognizer.addEvent(event);
				pendingFullInvalidate = true;
				hostNote.editor.enableInvalidate(false);
			}
		}
	}

	/**
	 * Tests whether x lies within the leading margin plus one character gap, on the left for
	 * left-to-right and on the right for right-to-left. With density 2 and hpx 60 the band is 136
	 * px: x < 136, or x > width - 136.
	 */
	private boolean isNearRightEdge(float hpx, int x) {
		float rightPx = 38.0f * AppSettings.density + hpx;

		if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
			return x > getWidth() - rightPx;
		} else {
			return x < rightPx;
		}
	}

	/**
	 * Scrolling only starts at the scroll limit and inside the trailing 40% of the view. When
	 * scrollBlocked, the touch must also lie beyond the ink's trailing edge, which then unblocks
	 * scrolling.
	 */
	private boolean shouldStartScroll(int x) {
		if (isAtScrollLimit()) {
			float edge = getWidth()*0.4f;
			boolean nearEdge = AppSettings.currentNote != null && AppSettings.currentNote.rtl ? x < edge : x > getWidth() - edge;
			if (nearEdge) {
				if (scrollBlocked) {
					if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
						if (drawingState.left < x)
							return false;
					} else {
						if (drawingState.right > x)
							return false;
					}

					scrollBlocked = false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Scales each channel by 0.8 and adds a small offset, giving a darker background derived from
	 * the note's text colour: white 0xFFFFFF becomes 212, 212, 214, and a zero channel becomes 8,
	 * 8 or 10.
	 */
	private static int bg_lum(int rgb) {
		int red = ((rgb >> 16) & 0xff);
		int green = ((rgb >> 8) & 0xff);
		int blue = (rgb & 0xff);

		red = (int) (red * 0.8f + 8.8f);
		green = (int) (green * 0.8f + 8.6f);
		blue = (int) (blue * 0.8f + 10.2f);

		return FileUtils.rgb(red, green, blue);
	}

	/**
	 * Ends the writing session. The ink's pen colour is saved as a recent colour if it differs
	 * from the brush, then all touch, scroll, undo and stroke state is cleared, the controller
	 * goes back to mode 0 and idle, and any recognizer gesture is cancelled.
	 */
	protected final void resetState() {
		if (!drawingState.isEmpty()) {
			if (drawingState.penColor != 0 && drawingState.penColor != hostNote.brushPrefs.getColor()) {
				hostNote.brushPrefs.setRecentColor(drawingState.penColor);
				((FiiNote) hostNote).penToolbar.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isDark());
			}
		}

		dragStartY = -1;
		selectingRange = false;
		activePointerId = -1;
		hWriteAreaHandler.removeMessages(1);

		// Undo history is tied to the strokes being dropped next, so both are cleared together.
		inputRecorder.clear();
		drawingState.clear();
		drawingStroke = false;
		pointCount = 0;
		scrollOffset = 0;
		scrollBlocked = false;
		pendingHandleDraw = false;
		handleActive = false;
		atStartOffset = true;
		suppressed = false;
		hostNote.editor.penInput = false;
		touchActive = false;
		pendingFullInvalidate = false;
		dirtyRect.right = Integer.MIN_VALUE;
		hostNote.editor.invalidate();

		// The next session starts in mode 0 unless selectRange calls enterSingleMode.
		controller.mode = 0;
		if (controller.bitmap != null)
			controller.bitmap.eraseColor(0);
		hostNote.editor.layerCache.clear();
		// beginTouch and redrawLayer fetch a new canvas from the layer cache before drawing.
		strokeCanvas = null;
		controller.setIdle(true);

		hostNote.recognizer.cancelGesture();

		invalidate();
	}

	/**
	 * Set by selectRange and resetSelectionState, cleared by shouldStartScroll and the reset
	 * paths; while true, onDraw skips the shifted-bitmap layout.
	 */
	boolean scrollBlocked;
	/**
	 * Shifts every stroke by offset and adds it to scrollOffset, so scrollOffset stays the total
	 * shift since the last reset.
	 */
	private void scrollBy(int offset) {
		drawingState.shift(offset);
		scrollOffset += offset;
	}

	/**
	 * Converts the ink into text: createSpans returns a chain linked through cachedSpan, and each
	 * link is unlinked and attached to its own object replacement character. An exception leaves
	 * the characters appended so far.
	 */
	private SpannableStringBuilder buildSpanText() {
		SpannableStringBuilder inkText = new SpannableStringBuilder();
		try {
			if (AppSettings.currentNote != null) {
				AppSettings.currentNote.isDark();
			}

			boolean isColumns = AppSettings.currentNote != null && AppSettings.currentNote.rtl;

			ImageSpan next;
			for (ImageSpan span = drawingState.createSpans(hostNote.getScreenHeight(), true, isColumns, false, false, false); span != null; span = next) {
				next = span.cachedSpan;
				span.cachedSpan = null;
				// Each span covers exactly one U+FFFC; exclusive-exclusive keeps text inserted at
				// either edge out of the span.
				inkText.append('\ufffc');

				inkText.setSpan(span, (int) (inkText.length() -1),
						(int) (inkText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception ex) {
		}
		return inkText;
	}

	/**
	 * True while the ink was loaded from existing spans; commit then leaves handwriting instead of
	 * inserting when the setting says not to stay.
	 */
	public boolean selectingRange;
	/**
	 * Reloads existing spans startIx up to endIx (exclusive) into drawingState for editing; the
	 * indices must lie inside spans. Scrolling starts blocked at the start offset.
	 */
	public final void selectRange(ImageSpan[] spans, int startIx, int endIx) {
		// Reset old state
		resetState();

		selectingRange = true;
		scrollBlocked = true;
		atStartOffset = true;
		pendingHandleDraw = false;
		invalidate();

		// A single span that reaches further above its baseline than below it is loaded in single
		// mode, sized to the usable width and the screen height minus 60 dp.
		if (endIx - startIx == 1 && -spans[startIx].style.strokes.textTop > spans[startIx].style.strokes.textBottom) {

			controller.enterSingleMode();

			drawingState.loadSingle(spans[startIx].style, getUsableWidth(), (int) (AppSettings.screenHeight - 60.0f * AppSettings.density));
		} else {
			// Gap between characters
			float gpts = AppSettings.spacingPercents[AppSettings.getInstance(null).spacingIndex]*0.8f;
			gpts /= 100.0f;
			if (!AppSettings.getInstance(null).allowWideSpacing) {
				gpts = Math.min(gpts, 0.2f);
			}
			float padding = AppSettings.getInstance(null).writePadHeight*(1-AppSettings.getInstance(null).topMarginRatio)*gpts;

			if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
				// Right-to-left places spans from the right edge leftward. With width 1000 and
				// density 2 the first starts at 924, and each next x is the previous left edge
				// minus the gap.
				int x = getUsableWidth() - (int) (AppSettings.density * 38.0f);
				for (int i = startIx; i < endIx; ++i) {
					drawingState.load(spans[i].style, x, true);
					x = (int) (drawingState.left - padding);
				}

				drawingState.penColor = spans[startIx].style.color;
			} else {
				// Left-to-right starts 76 px in at density 2; after a span ending at 200 with a 60
				// px gap, the next starts at 260.
				int x = (int) (AppSettings.density * 38.0f);
				for (int i = startIx; i < endIx; ++i) {
					drawingState.load(spans[i].style, x, false);
					x = (int) (drawingState.right + padding);
				}

				drawingState.penColor = spans[startIx].style.color;
			}

			controller.setIdle(false);
			hostNote.editor.invalidate();
		}
	}

	/**
	 * Empty ink just resets. Reloaded ink with no stay-in-handwriting setting triggers the key
	 * action and is discarded. Otherwise mode 1 inserts one span into the editor, and other modes
	 * hand all spans to the recognizer; both paths end in resetState.
	 */
	public final void  commit() {
		if (drawingState.isEmpty()) {
			resetState();
		} else {
			if (selectingRange && !AppSettings.stayInHandwriting(hostNote)) {
				EditorIntentHandler.launchKeyAction(hostNote, true);
				resetState();

				return;
			}

			if (!drawingState.isEmpty() && drawingState.penColor != 0 && drawingState.penColor != hostNote.brushPrefs.getColor()) {
				hostNote.brushPrefs.setRecentColor(drawingState.penColor);
				((FiiNote) hostNote).penToolbar.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isDark());
			}

			if (controller.mode == 1) {
				AppSettings.currentNote.isDark();
				ImageSpan span = drawingState.toSpan();
				FiiSpannableStringBuilder newText =  SpanUtils.createSpanned("\ufffc", span);

				// Ink height above the baseline decides between inline text and several lines.
				// With scale 1 and density 2, inches is 58.4; a height of 100 gives (100 + 57.4) /
				// 58.4 = 2 lines, which rounds 100/58.4 up.
				float height = -span.style.strokes.getTop();
				float actualFontSize = EditorDefaults.getInstance().getScale()*29.2f;
				float inches = AppSettings.density*actualFontSize;

				if (height <= inches)
					hostNote.editor.categoryController.insertText((CharSequence) newText, false, true);
				else {
					hostNote.editor.categoryController.insertLines(newText, (int) ((height + inches - 1) / inches), false, true, true);
				}

				if (!AppSettings.stayInHandwriting(hostNote))
					EditorIntentHandler.launchKeyAction(hostNote, true);
			} else {
				hostNote.recognizer.update(null, 0, buildSpanText());
			}

			// Pairs with startPressure in beginTouch for eraser-mode input.
			TouchInput.stopPressure();

			invalidate();
			resetState();
		}
	}
	/**
	 * Read by beginTouch and onDraw to decide whether the scroll handle is shown and can be
	 * grabbed.
	 */
	boolean handleActive;
	/**
	 * Scrolls the ink by offset, clamped so it can return at most to zero total shift and so the
	 * trailing edge stays at least 38 dp from the leading side. Left-to-right with scrollOffset
	 * -300, right 900 and density 2: the range is -824..300, so 500 becomes 300 and the total
	 * returns to 0.
	 */
	public final void setScrollOffset(int offset) {
		if (drawingState.isEmpty()) {
			scrollOffset = 0;
			scrollBlocked = false;
			pendingHandleDraw = false;
			handleActive = false;
			atStartOffset = true;
			hostNote.editor.invalidate();
		} else {
			if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
				int lo = -scrollOffset;
				int hi = (int) (getWidth() - AppSettings.density*38.0f - drawingState.left);
				if (offset > hi)
					offset = hi;
				else if (offset < lo)
					offset = lo;
			} else {
				int hi = -scrollOffset;
				int lo = (int) (AppSettings.density * 38.0f - drawingState.right);
				if (offset < lo)
					offset = lo;
				else if (offset > hi)
					offset = hi;
			}

			scrollBy(offset);
			if (hostNote.editor.layerCache.getMode() == 7)
				hostNote.editor.layerCache.setState(8);

			atStartOffset = true;
			handleActive = false;
			invalidate();
			dirtyRect.right = Integer.MIN_VALUE;
			lastInvalidateTime = System.currentTimeMillis();
		}
	}

	/** Ends a stroke still being written, so undo and redo see it in the history. */
	public final void commitStroke() {
		// Only a stroke marked in progress is ended; its final pressure comes from TouchInput.
		if (drawingStroke) {
			drawingState.endStroke(pendingFullInvalidate, dirtyRect, strokeCanvas, null, Float.MAX_VALUE,
					TouchInput.lastPressure(), true, false, 0.8f);
			// strokeCount - 1 is the index of the stroke just ended.
			inputRecorder.recordChar(scrollOffset, drawingState.strokeCount - 1);
			drawingStroke = false;
			touchActive = false;
			invalidate();
		}
	}

	public final boolean isEraserMode() {
		return isEraserMode;
	}

	public final void setEraserMode(boolean eraser) {
		if (isEraserMode != eraser) {
			isEraserMode = eraser;
			invalidate();
		}
	}

	/** Drops the ink without inserting it. */
	public final void cancel() {
		// resetState drops the strokes and the undo history together.
		resetState();
		invalidate();
	}

	/** Inserts the ink written so far. */
	public final void confirm() {
		// The open stroke must be ended first, or commit would insert the ink without it.
		commitStroke();
		commit();
	}

	protected final void setController(WriteController ctrl) {
		controller = ctrl;
	}

	private boolean suppressed;
	/**
	 * Affects only how beginTouch classifies the next touch; the preview is repainted to reflect
	 * it.
	 */
	public final void setSuppressed(boolean b) {
		suppressed = b;
		controller.previewView.invalidate();
	}

	public final boolean isSuppressed() {
		return suppressed;
	}

	/**
	 * In mode 0 only: hides the pending scroll handle and, if the ink was scrolled and unblocked,
	 * returns to the start offset with scrolling blocked until shouldStartScroll releases it.
	 */
	public final void resetSelectionState() {
		if (controller.mode == 0) {
			if (pendingHandleDraw) {
				pendingHandleDraw = false;
				invalidate();
			}

			if (!scrollBlocked && !atStartOffset) {
				scrollBlocked = true;
				atStartOffset = true;
				invalidate();
			}
		}
	}
	/**
	 * Finishes a touch. commit true means the touch is abandoned (cancel, or restart by a stylus
	 * pointer) and erasing or gestures are dropped; false applies them. A margin drag is completed
	 * first and returns early, before editor invalidation is re-enabled.
	 */
	private void endTouch(MotionEvent event, boolean commit) {

		if (dragStartY >= 0) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (y >= getHeight())
				y = getHeight() - 1;
			if (y < 0)
				y = 0;

			if (x >= getWidth())
				x = getWidth() - 1;

			// The margin moves by drag distance over pad height and is clamped to [0, 1 - 45 dp /
			// writePadHeight]. With writePadHeight 400 and density 2 the maximum is 0.775;
			// starting at 0.1, a 100 px drag gives 0.35.
			AppSettings.getInstance(null).topMarginRatio = scrollStartY + (float) (y - dragStartY) / AppSettings.getInstance(null).writePadHeight;
			if (AppSettings.getInstance(null).topMarginRatio < 0.0f)
				AppSettings.getInstance(null).topMarginRatio = 0.0f;
			else if (AppSettings.getInstance(null).topMarginRatio > 1.0f - 45.0f*AppSettings.density / AppSettings.getInstance(null).writePadHeight) {
				AppSettings.getInstance(null).topMarginRatio = 1.0f - 45.0f*AppSettings.density / AppSettings.getInstance(null).writePadHeight;
			}

			// A changed ratio is kept in scrollStartY, the field is zeroed, and saveTopMarginRatio
			// is called with the new value.
			if (AppSettings.getInstance(null).topMarginRatio != scrollStartY) {
				scrollStartY = AppSettings.getInstance(null).topMarginRatio;
				AppSettings.getInstance(null).topMarginRatio = 0.0f;
				AppSettings.saveTopMarginRatio(scrollStartY);
			}

			dragStartY = -1;
			invalidate();

			return;
		}

		hostNote.editor.enableInvalidate(true);

		// Touches rejected in beginTouch end here without touching stroke state.
		if (!touchActive)
			return;

		// A pen used in stylus-only mode while hint 2 is pending marks the pen as detected.
		if (hostNote.editor.penInput && AppSettings.getInstance(hostNote).stylusOnly
				&& hostNote instanceof FiiNote && ((FiiNote) hostNote).hintBar.isPending(2)) {
			AppSettings.setPenDetected(true);
		}

		if (gestureInProgress) {
			if (commit) {
				activePointerId = -1;
				pointCount = 0;
				pendingFullInvalidate = false;
				dirtyRect.right = Integer.MIN_VALUE;

				hostNote.recognizer.cancelGesture();
			} else if (drawingState.isEmpty()) {
				if (controller.mode == 0) {
					hostNote.recognizer.addEvent(event);
					hostNote.recognizer.update(null, 0, null);
				}

				activePointerId = -1;
				pendingFullInvalidate = false;
				dirtyRect.right = Integer.MIN_VALUE;

				hostNote.recognizer.cancelGesture();
			} else if (pointCount > 0) {
				drawingState.removeStrokes(inputRecorder, scrollOffset, shortBuffer, pointCount);
				pointCount = 0;

				if (drawingState.isEmpty()) {
					if (controller.mode == 0 && controller.bitmap != null) {
						controller.bitmap.eraseColor(0);
					}
					hostNote.editor.layerCache.clear();
					controller.toolbar.invalidate();
				} else {
					redrawLayer();
				}

				if (controller.mode == 0)
					hostNote.editor.invalidate();
				controller.previewView.invalidate();
			}

			invalidate();
			hostNote.editor.penInput = false;
			touchActive = false;
			drawingStroke = false;
		} else {
			hostNote.editor.penInput = false;
			touchActive = false;
			drawingStroke = false;
			hostNote.hintBar.hide();

			// Mode 1 ends the stroke with no page layout, records it for undo and repaints only
			// the dirty area plus the preview.
			if (controller.mode == 1) {
				// Finish the stroke and record it for undo
				drawingState.endStroke(pendingFullInvalidate, dirtyRect,
						strokeCanvas, null, Float.MAX_VALUE,
						TouchInput.lastPressure(), true, false, 0.8f);
				inputRecorder.recordChar(scrollOffset, drawingState.strokeCount - 1);

				pendingFullInvalidate = false;
				if (dirtyRect.right != Integer.MIN_VALUE) {
					invalidate(Math.max(0, dirtyRect.left),
							Math.max(0, dirtyRect.top), Math.min(
									getWidth(), dirtyRect.right), Math.min(
									getHeight(), dirtyRect.bottom));
					controller.previewView.invalidate();
					dirtyRect.right = Integer.MIN_VALUE;
				}
			} else {
				hostNote.recognizer.addEvent(event);

				// Same layout position as in addInkPoint, so the final point lands where the
				// earlier points were drawn.
				float scrollX = -scrollOffset;

				if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
					// Convert the content width to view pixels
					float scrollPx = 28.4f*AppSettings.density;
					float totalHeight = AppSettings.getInstance(null).writePadHeight * (1 - AppSettings.getInstance(null).topMarginRatio);
					float extra = controller.getContentWidth() / (scrollPx / totalHeight);
					scrollX = extra - getWidth() - scrollOffset;
				}
				
				
				drawingState.endStroke(pendingFullInvalidate, dirtyRect, strokeCanvas,
						controller.pageLayout, scrollX,
						TouchInput.lastPressure(), true, false, 0.8f);
				inputRecorder.recordChar(scrollOffset, drawingState.strokeCount - 1);

				pendingFullInvalidate = false;
				if (dirtyRect.right != Integer.MIN_VALUE) {
					// At the start offset the ink is drawn in place, so the dirty rectangle
					// suffices; when scrolled, the bitmap is offset and the whole view is
					// repainted.
					if (atStartOffset) {
						invalidate(Math.max(0, dirtyRect.left),
								Math.max(0, dirtyRect.top), Math.min(
										getWidth(), dirtyRect.right), Math
										.min(getHeight(), dirtyRect.bottom));
					} else {
						invalidate();
					}

					hostNote.editor.invalidate();
					controller.previewView.invalidate();
					dirtyRect.right = Integer.MIN_VALUE;
				}

				// The delayed message carries the release point and is posted when the recognizer
				// is busy or the ink is scrolled with the handle inactive; beginTouch removes it
				// if a new touch starts within longPressDelay.
				if (hostNote.recognizer.busy || (!atStartOffset && !scrollBlocked && !handleActive)) {
					hWriteAreaHandler.sendMessageDelayed(hWriteAreaHandler
							.obtainMessage(1, (int) event.getX(), (int) event.getY()),
							AppFormats.getInstance().longPressDelay);
				}
			}
		}
	}

	/**
	 * Records the stroke under a point once per erase gesture. Consecutive hits on the same stroke
	 * are skipped, duplicates already in the buffer are ignored, and hits past the 50-entry buffer
	 * are dropped. An index above Short.MAX_VALUE would wrap negative when stored, which is
	 * logged.
	 */
	private void recordHitIndex(float x, float y) {
		int index = drawingState.hitTest(x, y, getWidth(), getHeight());

		if (index != -1 && index != lastHitIndex) {
			lastHitIndex = index;

			int i = 0;
			while (i < pointCount) {
				if (shortBuffer[i] == index)
					return;

				i++;
			}

			if (pointCount != shortBuffer.length) {
				shortBuffer[pointCount++] = (short) index;

				if ((short) index < 0) {
					Log.e("FreeNote", "index < 0?" + index);
				}
			}
		}
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Compares the ink's trailing edge with the content extent, converted to view pixels as in
	 * addInkPoint. Left-to-right needs the right edge within 10 dp past the view and its
	 * unscrolled position before the extent; right-to-left mirrors this with the left edge.
	 */
	private boolean isAtScrollLimit() {
		float scrollExtra = 28.4f*AppSettings.density;
		float h = getWidth();
		float totalHeight = AppSettings.getInstance(null).writePadHeight * (1 - AppSettings.getInstance(null).topMarginRatio);
		float value = controller.getContentWidth() / (scrollExtra / totalHeight);
		float offset = value - h;

		if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
			return drawingState.left > -10.0f*AppSettings.density - 1 && -drawingState.left + scrollOffset < (int) offset;
		else
			return drawingState.right < getWidth() + 10.0f*AppSettings.density + 1 && drawingState.right - scrollOffset < (int) offset;
	}

	/**
	 * Before layout getWidth is 0, so the screen width minus 12 dp stands in for the view width.
	 */
	private int getUsableWidth() {
		int w = getWidth();
		if (w == 0)
			w = (int) (AppSettings.screenWidth - 12.0f*AppSettings.density);
		return w;
	}
	/**
	 * Builds a recognition request for spans start up to end (exclusive) using the same layout as
	 * selectRange, but through static StrokeWriter helpers that fill local lists instead of
	 * drawingState. bounds accumulates the union of all collected points. Returns null when
	 * nothing was collected.
	 */
	public final String getInkRequest(ImageSpan[] spans, int start, int end, String language) {
		LinkedList<InkStroke> strokes = new LinkedList<InkStroke>();
		Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

		if (end - start == 1 && -spans[start].style.strokes.textTop > spans[start].style.strokes.textBottom) {
			StrokeWriter.collectSingleInk(spans[start].style, getUsableWidth(), (int) (AppSettings.screenHeight - 60.0f*AppSettings.density), strokes, bounds);

			return buildInkRequest(strokes, bounds, language);
		} else {
			float spc = AppSettings.spacingPercents[AppSettings.getInstance(null).spacingIndex]*0.8f;
			spc /= 100.0f;

			if (!AppSettings.getInstance(null).allowWideSpacing)
				spc = Math.min(spc, 0.2f);

			int x;

			float actualSpace = AppSettings.getInstance(null).writePadHeight*(1-AppSettings.getInstance(null).topMarginRatio)*spc;
			if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
				x = getUsableWidth() - (int) (AppSettings.density * 38.0f);

				for (; start < end; ++start) {
					StrokeWriter.collectInk(spans[start].style, x, true, strokes, bounds);
					// bounds is a running union, so its left edge is the leftmost point so far,
					// which is where the next right-to-left span must start.
					x = (int) (bounds.left - actualSpace);
				}
			} else {
				x = (int) (AppSettings.density * 38.0f);
				for (; start < end; ++start) {
					StrokeWriter.collectInk(spans[start].style, x, false, strokes, bounds);
					x = (int) (bounds.right + actualSpace);
				}
			}

			return buildInkRequest(strokes, bounds, language);
		}
	}


	/**
	 * Shifts all strokes so no point lies within 5 px of the top or left, then writes the JSON
	 * request with the writing area sized to the bounds plus 5 px. Example: a left bound of -3
	 * adds 8 to every x and to bounds.right, and sets left to 5.
	 */
	private static String buildInkRequest(LinkedList<InkStroke> strokes, Rect bounds, String language) {
		if (strokes.size() == 0)
			return null;

		for (InkStroke s : strokes) {
			if (bounds.left < 5) {
				for (int i = 0; i < s.count; ++i)
					s.xs[i] += 5 - bounds.left;
			}
			if (bounds.top < 5) {
				for (int i = 0; i < s.count; ++i)
					s.ys[i] += 5 - bounds.top;
			}
		}

		if (bounds.left < 5) {
			bounds.right += 5 - bounds.left;
			bounds.left = 5;
		}

		if (bounds.top < 5) {
			bounds.bottom += 5 - bounds.top;
			bounds.top = 5;
		}

		StringBuilder sb = new StringBuilder(1024);
		sb.append("{\"app_version\":0.4,\"api_level\":\"537.36\",\"device\":\"Chrome/59.0.3071.104 Safari/537.36\",\"options\":\"enable_pre_space\",\"requests\":[{\"writing_guide\":{\"writing_area_width\":");
		sb.append(bounds.right + 5);
		sb.append(",\"writing_area_height\":");
		sb.append(bounds.bottom + 5);
		sb.append("},\"max_num_results\":10,\"language\":\"");
		sb.append(language);
		sb.append("\",\"ink\":[");

		// Each stroke is wrapped in brackets and followed by a comma; the early return for an
		// empty list guarantees the deleted last character is that trailing comma.
		for (InkStroke s : strokes) {
			sb = s.appendTo(sb.append("[")).append("],");
		}

		sb.delete(sb.length() - 1, sb.length());
		sb.append("]}]}");

		return sb.toString();
	}

	/**
	 * right == Integer.MIN_VALUE is the empty marker checked before every partial invalidate.
	 */
	private Rect dirtyRect = new Rect();
	private Path strokePath = new Path();

	private final PointStepper strokeSmoother = new PointStepper();

	private int pointCount;
	/**
	 * Stroke indices hit during one erase gesture; at most 50 are kept.
	 */
	private final short[] shortBuffer = new short[50];
	final FiiNoteBase hostNote;
	private final PointF tmpPoint = new PointF();

	private int lastHitIndex = -1;

	/**
	 * True when the ink is laid out at its start position and not shifted toward the scroll
	 * handle; the start and reset paths set it.
	 */
	boolean atStartOffset = true;

	private long lastEventTime;

	private boolean gestureInProgress;
	private int downX;
	private int downY;
	private boolean drawingStroke;
	private Canvas strokeCanvas;
	private Paint fillPaint;
	private Paint highlightPaint;
	private RectF handleBounds = new RectF();
	/**
	 * -1 means no top-margin drag; a value >= 0 is the y where the drag began.
	 */
	private int dragStartY = -1;
	private float scrollStartY;

	private boolean pendingHandleDraw;
	private TextPaint labelPaint;
	private long lastInvalidateTime;
	private boolean pendingFullInvalidate;

	private int activePointerId;
	private Drawable tooltipFrame;
	private Drawable selectHandleMiddle;
	private boolean handleHit;
	/**
	 * Consumes every event. A stylus pointer added to a finger-only session in stylus-only mode
	 * ends the old touch as abandoned and starts a new one. A lifted pointer that is not the
	 * tracked one is ignored; if its id cannot be read, the lift ends the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			beginTouch(event);
			return true;
		}

		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			if (!hostNote.editor.penInput && AppSettings.getInstance(hostNote).stylusOnly && EditorHelper.isStylus(event)) {
				endTouch(event, true);
				beginTouch(event);

				return true;
			}
		}

		if (action == MotionEvent.ACTION_POINTER_UP) {
			int pointerId = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			try {
				if (event.getPointerId(pointerId) != activePointerId) {
					return true;
				}
			} catch (Exception ex) {
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
			endTouch(event, false);
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			endTouch(event, true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			// During a margin drag the ratio is updated live but only saved by endTouch.
			if (dragStartY >= 0) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				if (y >= getHeight())
					y = getHeight() - 1;
				if (y < 0)
					y = 0;

				if (x >= getWidth())
					x = getWidth() - 1;

				AppSettings.getInstance(null).topMarginRatio = scrollStartY + (float) (y - dragStartY) / AppSettings.getInstance(null).writePadHeight;
				if (AppSettings.getInstance(null).topMarginRatio < 0.0f)
					AppSettings.getInstance(null).topMarginRatio = 0.0f;
				else if (AppSettings.getInstance(null).topMarginRatio > 1.0f - 45.0f*AppSettings.density / AppSettings.getInstance(null).writePadHeight) {
					AppSettings.getInstance(null).topMarginRatio = 1.0f - 45.0f*AppSettings.density / AppSettings.getInstance(null).writePadHeight;
				}

				invalidate();
			} else if (!touchActive || activePointerId == -1)
				return true;
			else {
			    int pointerIndex = event.findPointerIndex(activePointerId);
                // The tracked pointer is no longer in this event.
                if (pointerIndex == -1)return true;

				int x = (int) event.getX(pointerIndex);
				int y = (int) event.getY(pointerIndex);

				if (gestureInProgress) {
					if (y >= getHeight())
						y = getHeight() - 1;
					if (y < 0)
						y = 0;

					if (x >= getWidth())
						x = getWidth() - 1;
					if (x < 0)
						x = 0;

					strokePath.lineTo(x, y);
					float minx = Math.min(downX, x);
					float maxx = Math.max(downX, x);
					float miny = Math.min(downY, y);
					float maxy = Math.max(downY, y);
					int f;
					// Repaint margin around the gesture segment. With penWidth 3 and density 2 the
					// recognizer stroke needs 3.288 + 0.5 → 3 px; an erase path at density 2 needs
					// (2 >> 1) + 1 = 2 px.
					if (drawingState.isEmpty())
						f = (int) (AppSettings.getInstance(null).penWidth * 0.8f*1.37f * AppSettings.density / 2.0f + 0.5f);
					else
						f = ((int) (1.0f * AppSettings.density) >> 1) + 1;
					invalidate(Math.max(0, (int) (minx - f)), Math.max(0,
							(int) (miny - f)), Math.min(getWidth(),
							(int) (maxx + f)), Math.min(getHeight(),
							(int) (maxy + f)));

					downX = x;
					downY = y;

					if (!drawingState.isEmpty()) {
						// The stepper walks the segment in hitStep increments so a fast move still
						// hit-tests every stroke crossed; the last point is tested once more after
						// the loop.
						strokeSmoother.setTarget(x, y);

						while (strokeSmoother.nextPoint(tmpPoint, drawingState.hitStep))
							recordHitIndex(tmpPoint.x, tmpPoint.y);
						recordHitIndex(tmpPoint.x, tmpPoint.y);
					} else if (controller.mode == 0)
						hostNote.recognizer.addEvent(event);

					return true;
				}

				// Historical samples are replayed first so the stroke keeps every intermediate
				// point from this batch.
				TouchInput.trackPointer(event, pointerIndex);
				final int historySize = event.getHistorySize();
				for (int i = 0; i < historySize; ++i) {
					x = (int) event.getHistoricalX(pointerIndex, i);
					y = (int) event.getHistoricalY(pointerIndex, i);

					long t = event.getHistoricalEventTime(i);

					// Samples closer than 4 ms to the last accepted one are skipped. With the last
					// at 98 and history at 100, 102 and 105, only 102 is added.
					if (t - lastEventTime >= 4) {
						lastEventTime = t;
						addInkPoint(x, y, TouchInput.getHistoricalPressure(event, i, x, y, isEraserMode, t, pointerIndex));
					} else {
						continue;
					}

				}

				x = (int) event.getX(pointerIndex);
				y = (int) event.getY(pointerIndex);
				long t = event.getEventTime();

				if (t - lastEventTime >= 4) {
					lastEventTime = t;
					addInkPoint(x, y, TouchInput.getHistoricalPressure(event, -1, x, y, isEraserMode, t, pointerIndex));
					// The recognizer gets the event only when its current sample was accepted.
					hostNote.recognizer.addEvent(event);
				}
			}

			return true;
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Rebuilds the stroke bitmap. Mode 1 clears and redraws with no page layout. When the cache
	 * reports mode 8, it is set to 7 and only the band below the top offset is cleared and
	 * redrawn. Otherwise the bitmap and cache are cleared and the strokes redrawn at the current
	 * layout position.
	 */
	public final void redrawLayer() {

		if (controller.mode == 1) {
			strokeCanvas = hostNote.editor.layerCache.getCanvas(7);
			strokeCanvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), ThemePaints.clearPaint);
			if (!drawingState.isEmpty()) {

				drawingState.draw(strokeCanvas, null, Float.MAX_VALUE, false, 0, !AppSettings.getInstance(null).usePageColor || (AppSettings.currentNote != null && AppSettings.currentNote.isDark()));
			}
		} else {
			if (hostNote.editor.layerCache.getMode() == 8) {
				hostNote.editor.layerCache.setState(7);
				int lineWidth = (int) (AppSettings.getInstance(null).penWidth*0.8f*1.37f*AppSettings.density/2.0f+0.5f);

				// The cleared band starts 40 dp plus the line half-width down, matching the
				// negative y offset onDraw uses when drawing this bitmap.
				strokeCanvas.drawRect(0, 40f*AppSettings.density + lineWidth, getWidth(), 40f*AppSettings.density + lineWidth + getHeight(), ThemePaints.clearPaint);
				if (!drawingState.isEmpty())
					drawingState.draw(strokeCanvas, null, -Float.MAX_VALUE, false, 0, !AppSettings.getInstance(null).usePageColor || (AppSettings.currentNote != null && AppSettings.currentNote.isDark()));
			} else {
				if (controller.bitmap != null)
					controller.bitmap.eraseColor(0);

				hostNote.editor.layerCache.clear();

				strokeCanvas = hostNote.editor.layerCache.getCanvas(7);
				if (!drawingState.isEmpty()) {
					float scrollX = -scrollOffset;
					if (AppSettings.currentNote.rtl) {
						// Convert the content width to view pixels
						float scrollPx = 28.4f*AppSettings.density;
						float totalHeight = AppSettings.getInstance(null).writePadHeight * (1 - AppSettings.getInstance(null).topMarginRatio);
						float value = controller.getContentWidth() / (scrollPx / totalHeight);
						scrollX = value - getWidth() - scrollOffset;
					}

					drawingState.draw(strokeCanvas, controller.pageLayout, scrollX, false, 0, !AppSettings.getInstance(null).usePageColor || (AppSettings.currentNote != null && AppSettings.currentNote.isDark()));
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Cleared each frame so beginTouch only reacts to handles drawn in the latest frame.
		handleBounds.setEmpty();
		handleHit = false;
			
		FiiNoteBase view = hostNote;
		if (view == null || AppSettings.currentNote == null) {
			canvas.drawColor(0xFF2C2B33);
			
			return;
		}
		// With page colours, the background is the darkened form of the note's text colour from
		// bg_lum.
		canvas.drawColor(AppSettings.getInstance(null).usePageColor ? bg_lum(AppSettings.currentNote.getTextColor()) : 0xFF2C2B33);

		if (hostNote.editor.layerCache.getMode() != 7) {
			redrawLayer();
		}
		
		if (controller.mode == 1) {
			// Draw the ruled lines
			float spc = AppSettings.getInstance(null).writePadHeight*(1-AppSettings.getInstance(null).topMarginRatio)*0.8f;

			int width = getWidth();
			int height = getHeight();

			ThemePaints.hairlinePaint.setColor(0xff808080);
			for (float f = spc; f < height; f += spc)
				canvas.drawLine(0, f, width, f, ThemePaints.hairlinePaint);

			if (hostNote.editor.layerCache.getMode() == 7) {

				canvas.drawBitmap(hostNote.editor.layerCache.getBitmap(), 0.0f, 0.0f, null);
				if (drawingStroke)
					canvas.drawPath(strokePath, drawingState.isEmpty() ? ThemePaints.joinedStrokePaint : ThemePaints.selectionPaint);
			}
		} else {
			int lineWidth = (int) (AppSettings.getInstance(null).penWidth*0.8f*1.37f*AppSettings.density/2.0f+0.5f);

			float lh = AppSettings.getInstance(null).writePadHeight;
			float limit = lh * AppSettings.getInstance(null).topMarginRatio;
			ThemePaints.hairlinePaint.setColor(AppSettings.getInstance(null).usePageColor && ThemePaints.defaultColor == Color.BLACK ? 0x80808080 : 0xFF717171);
			if (AppSettings.getInstance(null).showGuideLines || limit > 0.0f) {
				float y;
				// The top margin line is kept at least one density unit down so it stays visible
				// at ratio 0.
				if (limit < AppSettings.density)
					y = AppSettings.density;
				else
					y = limit;

				canvas.drawLine(0, y, getWidth(), y, ThemePaints.hairlinePaint);
			}

			if (AppSettings.getInstance(null).showGuideLines) {
				canvas.drawLine(0, (limit + lh) / 2.0f, getWidth(), (limit + lh) / 2.0f, ThemePaints.dashedLinePaint);
			}

			// At the scroll limit the bottom line uses the hairline colour; otherwise it takes
			// limitLineColor.
			boolean atLimit = isAtScrollLimit();
			if (atLimit) {
				canvas.drawLine(0, lh, getWidth(), lh, ThemePaints.hairlinePaint);
			} else {

				ThemePaints.hairlinePaint.setColor(AppSettings.getInstance(null).limitLineColor);
				canvas.drawLine(0, lh, getWidth(), lh, ThemePaints.hairlinePaint);
			}

			if (controller.handleView.getVisibility() == View.VISIBLE) {
				// The handle icon sits 10 dp below the top margin line; handleBounds gives a 40 by
				// 36 dp hit area at the edge.
				int handleTop = (int) (20.0f*AppSettings.density / 2.0f + limit);

				if (AppSettings.currentNote.rtl) {
					labelPaint.setTextSize(AppSettings.density * 10);
					labelPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(hostNote.getString(R.string.hand), 3*AppSettings.density, lh - 3*AppSettings.density, labelPaint);

					if (AppSettings.getInstance(null).showGuideLines || limit > 0.0f) {
						handleBounds.set(0, limit, 40.0f*AppSettings.density,
                                36.0f*AppSettings.density + limit);
						if (dragStartY >= 0) {
							ThemePaints.fillPaint.setColor(0xFF4B4B4B);
							canvas.drawRect(handleBounds, ThemePaints.fillPaint);
						}
						int handleLeft = (int) (24.0f*AppSettings.density / 2.0f);
						tooltipFrame.setBounds(handleLeft, handleTop,
                                (int)(handleLeft + 16.0f*AppSettings.density),
                                (int)(handleTop + 16.0f*AppSettings.density));
						tooltipFrame.draw(canvas);
					}
				} else {
					labelPaint.setTextSize(AppSettings.density * 10);
					labelPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(hostNote.getString(R.string.hand), getWidth() - 3*AppSettings.density, lh - 3*AppSettings.density, labelPaint);

					if (AppSettings.getInstance(null).showGuideLines || limit > 0.0f) {
						handleBounds.set(
								getWidth() - 40.0f*AppSettings.density,
								limit,
								getWidth(),
                                36.0f*AppSettings.density + limit);
						if (dragStartY >= 0) {
							ThemePaints.fillPaint.setColor(0xFF4B4B4B);
							canvas.drawRect(handleBounds, ThemePaints.fillPaint);
						}
						int handleLeft = (int) (getWidth() - 56.0f*AppSettings.density / 2.0f);
						tooltipFrame.setBounds(handleLeft, handleTop,
                                (int)(handleLeft + 16.0f*AppSettings.density),
                                (int)(handleTop + 16.0f*AppSettings.density));
						tooltipFrame.draw(canvas);

					}
				}
			}

			if (hostNote.editor.layerCache.getMode() == 7) {

				if (atLimit) {
					// Mask colour at alpha 192 over the same background, so ink under the masked
					// strip stays faintly visible.
					fillPaint.setColor(AppSettings.getInstance(null).usePageColor ? FileUtils.withAlpha(192,
							bg_lum(
									AppSettings.currentNote.getTextColor()))
							: 0xC02C2B33);

					// Gap between characters
					float gpts = AppSettings.spacingPercents[AppSettings.getInstance(null).spacingIndex]*0.8f;
					gpts /= 100.0f;
					boolean paddingAdjust = false;
					if (!AppSettings.getInstance(null).allowWideSpacing) {
						gpts = Math.min(gpts, 0.2f);
					} else if (gpts > 0.2f) {
						// paddingAdjust marks a gap wider than the 0.2 cap, which is then shaded
						// with highlightPaint.
						paddingAdjust = true;
					}
					float hpx = AppSettings.getInstance(null).writePadHeight * (1 - AppSettings.getInstance(null).topMarginRatio) * gpts;

					// Width of the handle strip: 250 dp plus one gap, but never more than 52% of
					// the view.
					float rightLimit = Math.min(250.0f * AppSettings.density + hpx, getWidth() * 0.52f);

					float dt = 15.0f * AppSettings.density;

					// Top of the shaded gap: 75 dp above the pad bottom but at least 15 dp below
					// the top margin. With density 2, lh 400 and limit 100 this is 250, above the
					// 130 floor, and the shade ends at 370.
					float adj = lh - dt - (60.0f * AppSettings.density);
					if (adj < limit + dt)
						adj = limit + dt;

					if (AppSettings.currentNote.rtl) {
						if (!scrollBlocked) {
							if (!atStartOffset) {
								// Tells touch handling that the shifted layout is on screen; it is
								// cleared once the pen returns within the leading band.
								pendingHandleDraw = true;

								if (handleActive)
									canvas.drawLine(getWidth() - rightLimit, 0.0f, getWidth() - rightLimit, getHeight(), ThemePaints.dashedLinePaint);

								// A shifted copy puts the ink's leading edge 38 dp from the right;
								// the mask and clipRect then confine the unshifted copy drawn at
								// the end to the unmasked side.
								canvas.drawBitmap(hostNote.editor.layerCache.getBitmap(), (int) (getWidth() - 38.0f * AppSettings.density - drawingState.left), -(40.0f * AppSettings.density + lineWidth), null);
								if (handleActive) {
									handleHit = true;
									canvas.drawRect(getWidth() - rightLimit, 0, getWidth(), getHeight(), fillPaint);

									int arg2 = (int) (10.0f * AppSettings.density);
									selectHandleMiddle.setBounds((int) (getWidth() - rightLimit + arg2), arg2, (int) (getWidth() - rightLimit + 16.0f * AppSettings.density + arg2), (int) (16.0f * AppSettings.density + arg2));
									selectHandleMiddle.draw(canvas);

									if (paddingAdjust) {
										canvas.drawRect(getWidth() - 38.0f * AppSettings.density - hpx, adj, getWidth() - 38.0f * AppSettings.density, lh - dt, highlightPaint);
									}

									canvas.clipRect(0, 0, getWidth() - rightLimit, getHeight());
								} else {
									canvas.drawRect(getWidth() - 38.0f * AppSettings.density - lineWidth, 0, getWidth(), getHeight(), fillPaint);
									canvas.clipRect(0, 0, getWidth() - 38.0f * AppSettings.density - lineWidth, getHeight());
								}
							} else if (pendingHandleDraw) {
								canvas.drawBitmap(hostNote.editor.layerCache.getBitmap(), 0, -(40.0f * AppSettings.density + lineWidth), null);
								canvas.drawRect(getWidth() - 38.0f * AppSettings.density - lineWidth - hpx, 0, getWidth(), getHeight(), fillPaint);

								if (paddingAdjust) {
									canvas.drawRect(getWidth() - 38.0f * AppSettings.density - hpx, adj, getWidth() - 38.0f * AppSettings.density, (lh - dt), highlightPaint);
								}

								return;
							}
						}
					} else if (!scrollBlocked) {
						if (!atStartOffset) {
							pendingHandleDraw = true;

							if (handleActive)
								canvas.drawLine(rightLimit, 0.0f, rightLimit, getHeight(), ThemePaints.dashedLinePaint);

							// Shifted copy with the ink's trailing edge 38 dp from the left, so
							// the end of the writing shows in the masked strip.
							canvas.drawBitmap(hostNote.editor.layerCache.getBitmap(), (int) (38.0f * AppSettings.density - drawingState.right), -(40.0f * AppSettings.density + lineWidth), null);
							if (handleActive) {
								handleHit = true;
								canvas.drawRect(0, 0, rightLimit, getHeight(), fillPaint);

								if (paddingAdjust) {
									canvas.drawRect(38.0f * AppSettings.density, adj, 38.0f * AppSettings.density + hpx, (lh - dt), highlightPaint);

								}
								int arg2 = (int) (10.0f * AppSettings.density);
								selectHandleMiddle.setBounds((int) (rightLimit - 16.0f * AppSettings.density - arg2), arg2, (int) (rightLimit - arg2), (int) (16.0f * AppSettings.density + arg2));
								selectHandleMiddle.draw(canvas);

								canvas.clipRect(rightLimit, 0, getWidth(), getHeight());
							} else {
								canvas.drawRect(0, 0, 38.0f * AppSettings.density + lineWidth, getHeight(), fillPaint);
								canvas.clipRect(38.0f * AppSettings.density + lineWidth, 0, getWidth(), getHeight());
							}
						} else if (pendingHandleDraw) {
							canvas.drawBitmap(hostNote.editor.layerCache.getBitmap(), 0, -(40.0f * AppSettings.density + lineWidth), null);
							canvas.drawRect(0, 0, 38.0f * AppSettings.density + lineWidth + hpx, getHeight(), fillPaint);

							if (paddingAdjust) {
								canvas.drawRect(38.0f * AppSettings.density, adj, 38.0f * AppSettings.density + hpx, (lh - dt), highlightPaint);
							}

							return;
						}
					}
				}

				// Unshifted bitmap, limited by any clip set above; the gesture path is drawn over
				// it while a gesture is in progress.
				canvas.drawBitmap(hostNote.editor.layerCache.getBitmap(), 0, -(40.0f * AppSettings.density + lineWidth), null);
				if (drawingStroke)
					canvas.drawPath(strokePath, drawingState.isEmpty() ? ThemePaints.joinedStrokePaint : ThemePaints.selectionPaint);
			}
		}
	}

}
