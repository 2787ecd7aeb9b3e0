/*
 * Turns raw touch events on the editor into scrolling, flinging, clicks and caret placement.
 * handleTouch keeps per-gesture state across calls. ACTION_DOWN records the start point and
 * decides whether the editor's gesture handler gets the stream. MOVE scrolls in steps of more than
 * 10 dp while feeding the shared AppSettings.flingTracker, and UP either flings, springs back or
 * clicks. lastY and downX are set to Integer.MIN_VALUE when a gesture ends, and later events are
 * ignored until the next DOWN. selectAt places the caret at a point when no clickable span takes
 * the tap.
 */
package com.selrara.fiinote.editor.core.calc;

import android.text.Selection;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.AppSettings;

public final class CalcTouchHandler {
    private final FiiNote activity;
    private final Editor editor;
    public IntList samples = new IntList();
    /**
     * True when the gesture handler received this gesture's DOWN, so MOVE, UP and CANCEL are
     * offered to it first.
     */
    private boolean consumed;
    /**
     * Set once the gesture scrolled, flung or was taken by the gesture handler; a set flag stops
     * the click on UP.
     */
    private boolean handled;
    /**
     * Set when the finger drifts more than 10 dp sideways before any scroll; with a text selection
     * present this stops the click on UP.
     */
    private boolean moved;
    /**
     * y of the last scroll step, or Integer.MIN_VALUE between gestures.
     */
    private int lastY;
    private int downX;
    public static final int[] colors = {0, -65536, -16733795};

    public CalcTouchHandler(FiiNote activity, Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    /**
     * A clickable span at the point wins outright. Otherwise a span found at the accurate offset
     * ends the tap, else the context menu opens at that offset. The caret then moves to the
     * point's offset even when no accurate offset was found, and the selection controller gets the
     * new range.
     */
    public final void selectAt(int x, int y) {
        if (!SpanUtils.clickSpanAt(this.editor, x, y, true)) {
            int offset = this.editor.getAccurateOffset(this.editor.getLayout(), x, y, true);
            if (offset != -1) {
                if (SpanUtils.handleSpanClick(this.editor, offset)) {
                    return;
                }
                this.activity.editor.textSelectionController.showContextMenu(this.editor, this.editor, false, offset, offset);
            }
            // An exception while mapping the point or moving the caret ends this step silently,
            // and the selection update below still runs.
            try {
                int map = this.editor.getOffset(this.editor.getLayout(), x, y, false);
                Selection.setSelection(this.editor.getText(), map);
                this.editor.bringPointIntoView(map);
            } catch (Exception e) {
            }
            if (this.editor.textSelectionController != null) {
                this.editor.textSelectionController.updateSelection(this.editor.getSelectionStart(), this.editor.getSelectionEnd());
            }
        }
    }

    public static void reset() {
    }

    public final void handleTouch(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Clamps y into 0..viewHeight-1 so a finger dragged past the view edge still scrolls in
        // range, e.g. viewHeight 1000 and y 1200 give 999.
        if (y >= activity.viewHeight) {
            y = activity.viewHeight - 1;
        }
        if (y < 0) {
            y = 0;
        }
        y = (int) (((float) y) - AppSettings.density * 0.0f);
        int action = ev.getAction();
        // The gesture handler gets the stream only when no cursor drag or selection
        // is in progress, and consumed records that for the later events.
        if (action == MotionEvent.ACTION_DOWN) {
            if (this.editor.gestureHandler != null && !this.editor.textSelectionController.isDragging() && !this.editor.hasTextSelection(true)) {
                this.editor.gestureHandler.handleTouch(ev);
                this.consumed = true;
            } else {
                this.consumed = false;
            }
            this.moved = false;
            this.downX = x;
            this.lastY = y;
            // The tracker is cleared on each DOWN so the fling velocity comes only from this
            // gesture's samples.
            AppSettings.flingTracker.reset();
            AppSettings.flingTracker.addSample(x, y, ev.getEventTime());
            this.handled = false;
        } else if (this.lastY != Integer.MIN_VALUE) {
            // In selection mode on a FiiNote, a plain tap (no scroll, not consumed)
            // exits selection mode instead of clicking.
            if (action == MotionEvent.ACTION_UP) {
                if (this.editor.scrolling || this.consumed || !(this.activity instanceof FiiNote) || !this.activity.hasPendingSelection()) {
                    // When the gesture handler owns the stream and reports the UP handled, the
                    // else branch ends the gesture with no fling and no click.
                    if (!this.consumed || this.editor.gestureHandler == null || !this.editor.gestureHandler.handleTouch(ev)) {
                        if (this.editor.scrolling) {
                            // The Y velocity, capped at maxFlingVelocity, is stored in action.
                            // Above minFlingVelocity the editor flings with the sign reversed,
                            // opposite to the finger's motion. Otherwise it springs back and the
                            // caret moves to a visible offset.
                            AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
                            action = AppSettings.flingTracker.getVelocityY();
                            if (Math.abs(action) > AppSettings.minFlingVelocity) {
                                this.handled = true;
                                this.editor.fling(0, action * -1);
                                this.editor.inputHandler.onScroll((float) action, 0.0f);
                            } else {
                                this.editor.flingBack();
                                this.editor.moveCursorToVisibleOffset();
                            }
                            this.editor.scrolling = false;
                        }
                        // Clicks only when nothing scrolled or consumed the gesture and it was not
                        // a sideways drag over an existing selection.
                        if (!(this.handled || (this.moved && this.editor.hasTextSelection(true)))) {
                            this.editor.click(ev);
                        }
                        this.editor.invalidate();
                        // Marks the gesture closed, so further events wait for a new DOWN.
                        this.lastY = Integer.MIN_VALUE;
                        this.downX = Integer.MIN_VALUE;
                    } else {
                        this.lastY = Integer.MIN_VALUE;
                        this.downX = Integer.MIN_VALUE;
                        this.editor.scrolling = false;
                        this.handled = true;
                    }
                } else {
                    this.activity.exitSelectionMode();
                    this.editor.invalidate();
                    this.lastY = Integer.MIN_VALUE;
                    this.downX = Integer.MIN_VALUE;
                }
                this.consumed = false;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // The gesture handler sees CANCEL only if it also saw this gesture's DOWN.
                if (this.consumed && this.editor.gestureHandler != null) {
                    this.editor.gestureHandler.handleTouch(ev);
                }
                this.lastY = Integer.MIN_VALUE;
                this.downX = Integer.MIN_VALUE;
                this.editor.scrolling = false;
                this.consumed = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (!this.consumed || this.editor.gestureHandler == null || !this.editor.gestureHandler.handleTouch(ev)) {
                    AppSettings.flingTracker.addSample(x, y, ev.getEventTime());
                    // A scroll step happens only after y has moved more than 10 dp from lastY,
                    // e.g. 20 px at density 2. lastY is updated only on a step, so smaller moves
                    // add up until they pass it.
                    if (this.lastY > Integer.MIN_VALUE && ((float) Math.abs(y - this.lastY)) > AppSettings.density * 10.0f) {
                        int oldX = this.editor.getScrollY();
                        // When overScrollBy returns true the fling samples are dropped, so a fling
                        // at UP uses only motion after that point.
                        if (this.editor.overScrollBy(0, this.lastY - y)) {
                            AppSettings.flingTracker.reset();
                        }
                        this.editor.inputHandler.onScroll(0.0f, (float) (y - this.lastY));
                        this.lastY = y;
                        // scrolling is set only if the saved scroll Y differs from the new one, so
                        // a step that moved nothing does not count as scrolling at UP.
                        if (oldX != this.editor.getScrollY()) {
                            this.editor.scrolling = true;
                        }
                        this.handled = true;
                    }
                    if (!this.handled && !this.moved && this.downX > Integer.MIN_VALUE && ((float) Math.abs(x - this.downX)) > AppSettings.density * 10.0f) {
                        this.moved = true;
                    }
                } else {
                    // The gesture handler took this move, so no scroll runs, and handled stops the
                    // click on UP.
                    this.editor.scrolling = false;
                    this.handled = true;
                }
            }
        }
    }
}
