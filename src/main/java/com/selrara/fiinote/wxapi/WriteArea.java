/*
 * Collects handwriting on a writing-pad view and turns it into spans that are inserted into the
 * editor. dispatchTouchEvent routes each touch to onTouchDown, then through MOVE handling, then to
 * onTouchUp. A touch either starts a handwriting stroke, which StrokeWriter renders into the layer
 * cache's canvas, or a selection gesture, whose hit stroke indices go to writer.removeStrokes on
 * lift. The ink can be shifted sideways with scrollBy, and the flags atScreenEdge, suppressed,
 * slideArmed and handleShown decide how onDraw lays out the shifted bitmap, a translucent strip
 * and a close icon. finishWriting hands the spans to the editor and reset clears all state;
 * setLayers must run before any touch or draw, since those paths read layers without a null check.
 */
package com.selrara.fiinote.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.core.write.StrokeWriter;
import com.selrara.fiinote.editor.core.write.undo.UndoManager;
import com.selrara.fiinote.editor.gesture2.PointStepper;
import com.selrara.fiinote.editor.gesture2.TouchInput;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * The view takes every touch itself: dispatchTouchEvent does all the routing and always returns
 * true, and onTouchEvent only returns true, so touches are not passed on.
 */
public class WriteArea extends View {

    /**
     * Holds the strokes of the current writing and does hit tests, rendering, shifting and span
     * creation; reset clears it.
     */
    protected final StrokeWriter writer;
    public final UndoManager history;
    public boolean drawing;

    /**
     * Sum of every shift applied through scrollBy, where zero means the ink sits where it was
     * written; undo entries store it so revertTyping can restore the same shift.
     */
    protected int scrollOffset;
    /**
     * Set by cancelSlide to keep the shifted layout off; shouldStartHandleDrag clears it only when
     * a touch lands in the trigger zone and is not before the ink's leading edge.
     */
    boolean suppressed;
    /**
     * Set by resizeDivider; onDraw then widens the strip to dragW and draws the close icon, and a
     * touch inside dragW jumps the ink back to the normal layout.
     */
    boolean handleShown;
    /**
     * True for the normal layout, in which the layer bitmap is drawn unshifted; false while
     * shifted, when onDraw offsets the bitmap so the ink's leading edge sits 38dp from the side.
     */
    boolean atScreenEdge = true;

    // ---- Private fields ----
    final InputHost host;
    /**
     * Supplies the overlay bitmap and canvas, the toolbar, the cursor width and a back reference
     * to a WriteArea.
     */
    private CursorHandle layers;

    private boolean stylusMode;
    private boolean pressureTracking;
    private boolean strokeMode;
    private boolean slideArmed;
    private boolean handleDrawn;
    private boolean pathActive;

    /**
     * Pointer id that owns the current stroke, or -1 for none; MOVE uses it to find the pointer
     * index, and POINTER_UP from any other pointer is ignored.
     */
    private int activePointerId;
    /**
     * Set by each beginStroke and passed to the next addPoint or endStroke; it also makes
     * drawSegment flush even if no time has passed.
     */
    private boolean needsRedraw;
    /**
     * Event time of the last processed sample; MOVE skips samples that arrive less than 4 ms after
     * it.
     */
    private long lastEventTime;
    private long lastUpdateTime;
    /**
     * Previous point of the selection gesture; each MOVE invalidates the box between it and the
     * new point, then moves it forward.
     */
    private int downX;
    private int downY;

    /**
     * Toggled through setCursorMode; while true and the toolbar is not on its primary row, a touch
     * becomes a selection gesture instead of handwriting.
     */
    private boolean scrollLocked;

    /** Touch gesture path (visual feedback during gesture strokes). */
    private Path strokePath = new Path();
    /** Steps between touch points along a gesture stroke. */
    private final PointStepper strokeSmoother = new PointStepper();
    /** Indices hit by the current gesture stroke. */
    private final short[] pointIndices = new short[50];
    /**
     * Number of valid entries in pointIndices; the array caps it at 50.
     */
    private int pointCount;
    private final PointF lastPoint = new PointF();
    /**
     * Last index returned by hitTest, so consecutive samples over the same stroke skip the array
     * scan.
     */
    private int lastIndex = -1;

    /**
     * Canvas 7 of the editor's layer cache; it is fetched at touch down or in refreshCanvas and
     * set to null by reset.
     */
    private Canvas strokeCanvas;
    /**
     * Filled by addPoint and endStroke; right == Integer.MIN_VALUE marks it empty and is written
     * after each flush.
     */
    private Rect dirtyRect = new Rect();
    private boolean pendingExit;

    // Cached resources
    private Paint lightPaint = new Paint();
    private Paint darkPaint = new Paint();
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable handleDrawable;

    /**
     * Message 1 on this handler shows the slide handle after a delay; each new touch, flush and
     * reset removes it.
     */
    private final Handler messageHandler = new WriteAreaRefreshHandler(this);

    public WriteArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must implement InputHost, or this cast fails when the view is created.
        host = (InputHost) context;
        writer = new StrokeWriter();

        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setColor(0xc02c2b33);
        darkPaint.setStyle(Paint.Style.FILL);
        darkPaint.setColor(0x80808080);

        setDrawingCacheEnabled(false);

        history = new UndoManager(context);
        handleDrawable = context.getResources().getDrawable(
                R.drawable.abc_text_select_handle_middle_mtrl_dark);
        textPaint.setColor(0xff717171);
    }

    // ---- Gesture point collection ----

    private void recordPoint(float x, float y) {
        // Adds the stroke under a gesture point at most once, and hitTest gives -1 over empty
        // space. For hits 3, 3, 5, 3, only 3 and 5 are stored: the second 3 equals lastIndex, and
        // the scan finds the last 3.
        int idx = writer.hitTest((int) x, (int) y, getWidth(), getHeight());
        if (idx == -1 || idx == lastIndex)
            return;
        lastIndex = idx;

        for (int i = 0; i < pointCount; i++) {
            if (pointIndices[i] == idx)
                return;
        }
        // Once 50 indices are held, more strokes hit by the gesture are ignored and will not be
        // removed.
        if (pointCount == pointIndices.length)
            return;

        pointIndices[pointCount++] = (short) idx;
        if ((short) idx < 0) {
            Log.e("FreeNote", "index < 0?" + idx);
        }
    }

    // ---- Touch drawing ----

    private void drawSegment(int x, int y, short pressure) {
        // Clamps the sample into the view, so a finger dragged past the edge keeps drawing along
        // the border.
        if (y >= getHeight())
            y = getHeight() - 1;
        if (y < 0)
            y = 0;
        if (x >= getWidth())
            x = getWidth() - 1;
        if (x < 0)
            x = 0;

        long now = System.currentTimeMillis();
        // Offset from view space to the layer canvas. Left to right it is -scrollOffset; right to
        // left it adds the cursor width divided by 28.4dp / (writePadHeight × (1 −
        // topMarginRatio)) and subtracts the view width. onTouchUp and refreshCanvas use the same
        // formula, so all segments land in the same place.
        float drawX = AppSettings.currentNote != null && AppSettings.currentNote.rtl
                ? layers.getCursorWidth() / (28.4F * AppSettings.density
                        / (AppSettings.get(null).writePadHeight
                                * (1.0F - AppSettings.get(null).topMarginRatio)))
                        - getWidth() - scrollOffset
                : -scrollOffset;

        // A segment reaching the trigger zone switches to the shifted layout: the point is added,
        // then a full invalidate redraws the view with the bitmap offset.
        if (atScreenEdge && shouldStartHandleDrag(x)) {
            // If addPoint returns false, nothing is invalidated and needsRedraw is kept for the
            // next sample.
            if (!writer.addPoint(needsRedraw, (short) x, (short) y, pressure, dirtyRect, strokeCanvas,
                    layers.canvas, drawX, true, false, 0.8F))
                return;

            atScreenEdge = false;
            invalidate();
            dirtyRect.right = Integer.MIN_VALUE;
            lastUpdateTime = now;
        } else {
            if (!writer.addPoint(needsRedraw, (short) x, (short) y, pressure, dirtyRect, strokeCanvas,
                    layers.canvas, drawX, true, false, 0.8F))
                return;

            // Crossing the armed strip hides it. ls is the spacing width: a 30% setting gives
            // 0.24, which is capped to 0.2 unless wide spacing is allowed, and 0.2 × 400 × (1 −
            // 0.25) = 60 px for a 400 px pad with a 0.25 top margin.
            if (slideArmed) {
                float ls = AppSettings.spacingPercents[AppSettings.get(null).spacingIndex] * 0.8F
                        / 100.0F;
                if (!AppSettings.get(null).allowWideSpacing)
                    ls = Math.min(ls, 0.2F);
                ls *= AppSettings.get(null).writePadHeight
                        * (1.0F - AppSettings.get(null).topMarginRatio);
                if (isOverHandle(ls, x)) {
                    slideArmed = false;
                    if (!suppressed) {
                        invalidate();
                        dirtyRect.right = Integer.MIN_VALUE;
                        lastUpdateTime = now;
                        needsRedraw = false;
                    }
                }
            }

            // Flushes when needsRedraw is set or the clock has moved at least 1 ms since the last
            // flush; samples within the same millisecond collect in dirtyRect.
            if (needsRedraw || (now - lastUpdateTime) > 0L) {
                if (dirtyRect.right != Integer.MIN_VALUE) {
                    // In the normal and suppressed layouts onDraw draws the bitmap at x 0, so the
                    // clipped partial rectangle is enough; in the shifted layout the bitmap is
                    // offset and the whole view is invalidated.
                    if (atScreenEdge || suppressed)
                        invalidate(
                                Math.max(0, dirtyRect.left),
                                Math.max(0, dirtyRect.top),
                                Math.min(getWidth(), dirtyRect.right),
                                Math.min(getHeight(), dirtyRect.bottom));
                    else
                        invalidate();
                    dirtyRect.right = Integer.MIN_VALUE;
                }
                lastUpdateTime = now;
            }
        }
        // Cleared only after an accepted addPoint, so a rejected sample leaves the forced flush
        // for the next one.
        needsRedraw = false;
    }

    // ---- Touch event handlers ----

    private void onTouchDown(MotionEvent event) {
        // A new touch cancels a pending handle display and any editor fling first, even when no
        // note is open.
        messageHandler.removeMessages(1);
        host.getEditor().mScroller.abortAnimation();

        if (AppSettings.currentNote == null)
            return;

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

        // Spacing width in pixels, computed as in drawSegment and onDraw.
        float ls = AppSettings.spacingPercents[AppSettings.get(null).spacingIndex] * 0.8F / 100.0F;
        if (!AppSettings.get(null).allowWideSpacing)
            ls = Math.min(ls, 0.2F);
        ls *= AppSettings.get(null).writePadHeight * (1.0F - AppSettings.get(null).topMarginRatio);

        // Close button at slide handle
        if (handleDrawn) {
            // The close icon exists only if the last onDraw drew it, and its hit box is the icon
            // grown by closePad on each side. Left to right at density 2, closePad is 20 and the
            // icon spans dragW − 52 to dragW − 20, so a touch between dragW − 72 and dragW with 0
            // < y < 72 cancels the slide and starts no stroke.
            int closePad = (int) (10 * AppSettings.density);
            // Overlay width is the spacing plus 250dp, but at most 52% of the view; at density 2,
            // 60 + 500 = 560 px on a 1000 px view becomes 520.
            float dragW = Math.min(ls + 250.0F * AppSettings.density, getWidth() * 0.52F);
            if (AppSettings.currentNote.rtl) {
                if (x > (int) (getWidth() - dragW)
                        && x < (int) (getWidth() - dragW + AppSettings.density * 16.0F
                                + closePad + closePad)
                        && y > 0
                        && y < (int) (closePad + (AppSettings.density * 16.0F + closePad))) {
                    cancelSlide();
                    return;
                }
            } else {
                if (x > (int) (dragW - AppSettings.density * 16.0F - closePad - closePad)
                        && x < (int) dragW
                        && y > 0
                        && y < (int) (closePad + (AppSettings.density * 16.0F + closePad))) {
                    cancelSlide();
                    return;
                }
            }
        }

        // penInput is false only for a plain finger in stylus-only mode; eraser events count as
        // pen input even without a stylus.
        boolean sty = EditorHelper.isStylus(event);
        if (AppSettings.get((Context) host).stylusOnly && !sty && !EditorHelper.isEraserEvent(event))
            host.getEditor().penInput = false;
        else
            host.getEditor().penInput = true;

        // For ACTION_DOWN the action index is 0; when dispatchTouchEvent restarts on
        // ACTION_POINTER_DOWN, it is the pointer that just went down.
        activePointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                >> MotionEvent.ACTION_POINTER_ID_SHIFT);

        stylusMode = FileUtils.isPenInput(sty);
        drawing = true;

        // Rebuilds the layer canvas when the cache has left mode 7, so the stroke below draws on a
        // current strokeCanvas.
        if (!writer.isErasing() && host.getEditor().layerCache.getMode() != 7)
            refreshCanvas();

        // A selection gesture is used for eraser events, for a finger in stylus-only mode (drawing
        // was just set, so that clause reduces to !penInput), and for any touch while cursor mode
        // is on and the toolbar is off its primary row.
        strokeMode = EditorHelper.isEraserEvent(event)
                || ((AppSettings.get((Context) host).stylusOnly && !host.getEditor().penInput
                        && drawing)
                        || (scrollLocked && !layers.toolbar.primaryRow))
                        ? true
                        : false;

        if (strokeMode) {
            // Gesture stroke mode
            cancelSlide();
            strokePath.reset();
            pathActive = true;
            strokePath.moveTo(x, y);
            downX = x;
            downY = y;

            // Unless writer.isErasing() reports true, the hit test is prepared for this view size
            // and the down point itself is recorded.
            if (!writer.isErasing()) {
                pointCount = 0;
                writer.prepareHitTest(getWidth(), getHeight());
                strokeSmoother.setStart(x, y);
                lastIndex = -1;
                recordPoint(x, y);
                ThemePaints.dashedPaint.setColor(0xff808080);
            } else {
                // With drawing cleared, MOVE does nothing and onTouchUp returns at once for this
                // gesture.
                drawing = false;
            }
        } else {
            // Handwriting stroke mode
            int pressureShift = 0;
            int c = host.getColorPalette().getColor();

            // When writer.isErasing() reports true at touch down, the slide flags are cleared, the
            // layer bitmap and cache are wiped, layers are hidden until reset, and strokeCanvas is
            // taken from cache canvas 7.
            if (writer.isErasing()) {
                if (c == ThemePaints.defaultColor)
                    c = 0xff000000;
                suppressed = false;
                slideArmed = false;
                handleShown = false;
                // pressureShift comes from the pen color and is nonzero only in this branch;
                // otherwise beginStroke gets 0.
                pressureShift = FileUtils.eraserColor(c);
                layers.setVisible(false);
                if (layers.bitmap != null)
                    layers.bitmap.eraseColor(0);
                host.getEditor().layerCache.clear();
                strokeCanvas = host.getEditor().layerCache.getCanvas(7);
                dirtyRect.right = Integer.MIN_VALUE;

                if (stylusMode) {
                    TouchInput.startPressure();
                    pressureTracking = true;
                }

                // The start point picks the first layout: left to right on a 1000 px view, a touch
                // at x < 600 keeps the normal layout, and one in the right 400 px starts shifted.
                float edgeDist = getWidth() * 0.4F;
                if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
                    atScreenEdge = x > edgeDist;
                else
                    atScreenEdge = x < getWidth() - edgeDist;
            } else {
                if (c == ThemePaints.defaultColor && writer.penColor == 0xff000000)
                    c = 0xff000000;

                // In the normal layout, a touch in the trigger zone switches to the shifted layout
                // before the stroke begins.
                if (atScreenEdge) {
                    if (shouldStartHandleDrag(x)) {
                        atScreenEdge = false;
                        handleShown = false;
                        invalidate();
                        dirtyRect.right = Integer.MIN_VALUE;
                        lastUpdateTime = System.currentTimeMillis();
                    }
                } else {
                    // Slide handle interaction
                    boolean dragStart = false;
                    // With the handle shown, a touch inside dragW from the leading side jumps
                    // back: left to right, scrollBy moves the ink so writer.left lands at 38dp, so
                    // writer.left 500 at density 2 gives d = 76 − 500 = −424, and the layout
                    // returns to normal.
                    if (isHandleOnScreen() && !suppressed && handleShown) {
                        float dragW = Math.min(ls + 250.0F * AppSettings.density, getWidth() * 0.52F);
                        if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
                            dragStart = x > getWidth() - dragW;
                        else
                            dragStart = x < dragW;
                    }
                    if (dragStart) {
                        int d = AppSettings.currentNote != null && AppSettings.currentNote.rtl
                                ? (int) (getWidth() - 38.0F * AppSettings.density - writer.right)
                                : (int) (38.0F * AppSettings.density - writer.left);
                        scrollBy(d);
                        // The cache is moved from mode 7 to state 8 after the shift; refreshCanvas
                        // has a separate branch for mode 8 that clears and redraws the strokes in
                        // place.
                        if (host.getEditor().layerCache.getMode() == 7)
                            host.getEditor().layerCache.setState(8);
                        handleShown = false;
                        atScreenEdge = true;
                        invalidate();
                        dirtyRect.right = Integer.MIN_VALUE;
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
                // Starting a stroke over the armed strip hides it; when suppressed is set, no
                // invalidate is issued.
                if (atScreenEdge && slideArmed && isOverHandle(ls, x)) {
                    slideArmed = false;
                    if (!suppressed) {
                        invalidate();
                        dirtyRect.right = Integer.MIN_VALUE;
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            }

            // Seeds the 4 ms throttle used in MOVE with the down time.
            lastEventTime = event.getEventTime();
            short p = TouchInput.getPressure(event, stylusMode);
            writer.beginStroke((short) x, (short) y, p, stylusMode,
                    c, true, true, false, 0.8F, pressureShift);
            needsRedraw = true;
        }
    }

    private void onTouchUp(MotionEvent event, boolean cancelled) {
        // A touch that never started a stroke or gesture, or one already ended, is ignored.
        if (!drawing)
            return;

        if (strokeMode) {
            // A cancelled gesture drops its hits without removing anything.
            if (cancelled) {
                activePointerId = -1;
                pointCount = 0;
                needsRedraw = false;
                dirtyRect.right = Integer.MIN_VALUE;
            } else if (writer.isErasing()) {
                activePointerId = -1;
                needsRedraw = false;
                dirtyRect.right = Integer.MIN_VALUE;
            } else if (pointCount > 0) {
                writer.removeStrokes(history, scrollOffset, pointIndices, pointCount);
                pointCount = 0;
                if (writer.isErasing()) {
                    if (layers.bitmap != null)
                        layers.bitmap.eraseColor(0);
                    host.getEditor().layerCache.clear();
                    layers.writeArea.setCursorMode(false);
                } else {
                    refreshCanvas();
                }
                host.getEditor().invalidate();
                layers.toolbar.invalidate();
            }
            invalidate();
            host.getEditor().penInput = false;
            drawing = false;
            pathActive = false;
        } else {
            // A handwriting stroke ends the same way whether or not it was cancelled: it is closed
            // and an undo entry is recorded.
            host.getEditor().penInput = false;
            drawing = false;
            pathActive = false;
            host.getTopMenu().hide();

            // Same layer offset as drawSegment, so the last segment lands where the earlier ones
            // did.
            float dx = -scrollOffset;
            if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
                dx = layers.getCursorWidth() / (28.4F * AppSettings.density
                        / (AppSettings.get(null).writePadHeight
                                * (1.0F - AppSettings.get(null).topMarginRatio)))
                        - getWidth() - scrollOffset;

            writer.endStroke(needsRedraw, dirtyRect, strokeCanvas, layers.canvas, dx,
                    TouchInput.lastPressure(), true, false, 0.8F);
            // The undo entry pairs the current shift with the index of the newest stroke,
            // strokeCount − 1.
            history.recordChar(scrollOffset, writer.strokeCount - 1);
            needsRedraw = false;

            // Unlike drawSegment, only the normal layout uses the partial rectangle here; the
            // editor and toolbar are redrawn too, to show the finished stroke.
            if (dirtyRect.right != Integer.MIN_VALUE) {
                if (atScreenEdge)
                    invalidate(
                            Math.max(0, dirtyRect.left),
                            Math.max(0, dirtyRect.top),
                            Math.min(getWidth(), dirtyRect.right),
                            Math.min(getHeight(), dirtyRect.bottom));
                else
                    invalidate();

                host.getEditor().invalidate();
                layers.toolbar.invalidate();
                dirtyRect.right = Integer.MIN_VALUE;
            }

            // While shifted and not suppressed, the handle appears only after a pause: message 1
            // carries the lift point and the AppFormats.actionButton delay, and the next touch
            // down removes it first.
            if (!atScreenEdge && !suppressed && !handleShown) {
                Message msg = messageHandler.obtainMessage(1, (int) event.getX(), (int) event.getY());
                messageHandler.sendMessageDelayed(msg, AppFormats.getInstance().actionButton);
            }
        }
    }

    // ---- Geometry & scroll helpers ----

    private boolean isOverHandle(float ls, int touchX) {
        // Tests whether x lies in the strip 38dp + ls wide on the leading side; left to right at
        // density 2 with ls 60, that is x < 136.
        float edge = 38.0F * AppSettings.density + ls;
        if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
            return touchX > getWidth() - edge;
        return touchX < edge;
    }

    private boolean shouldStartHandleDrag(int x) {
        // The trigger zone is the trailing 40% of the view, checked only while the handle is on
        // screen: on a 1000 px view it is x > 600 left to right and x < 400 right to left.
        if (!isHandleOnScreen())
            return false;
        float t = getWidth() * 0.4F;
        if (AppSettings.currentNote != null && AppSettings.currentNote.rtl ? x < t : x > getWidth() - t) {
            // A suppressed slide resumes only when the touch is not before the ink's leading edge
            // (left to right, x ≥ writer.left); suppressed is then cleared as a side effect.
            if (suppressed) {
                if (AppSettings.currentNote != null && AppSettings.currentNote.rtl
                        ? writer.right < x : writer.left > x)
                    return false;
                suppressed = false;
            }
            return true;
        }
        return false;
    }

    private void scrollBy(int d) {
        // Moves the writer's strokes and adds the same amount to scrollOffset, which drawSegment,
        // onTouchUp and the undo entries read.
        writer.shift(d);
        scrollOffset += d;
    }

    private SpannableStringBuilder buildSpannedText() {
        // createSpans returns a chain linked through cachedSpan; each span gets its own U+FFFC
        // object character, and each link is cleared as it is consumed. Any exception stops the
        // walk and returns the characters built so far, which may be none.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        ImageSpan imgSpan = null;
        try {
            if (AppSettings.currentNote != null)
                AppSettings.currentNote.isItalic();
            imgSpan = writer.createSpans(host.getScreenHeight(), true,
                    AppSettings.currentNote != null && AppSettings.currentNote.rtl,
                    false, false, false);
            while (imgSpan != null) {
                ImageSpan next = imgSpan.cachedSpan;
                imgSpan.cachedSpan = null;
                sb.append('\ufffc');
                sb.setSpan(imgSpan, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                imgSpan = next;
            }
        } catch (Exception e) {
            // Ignore conversion errors — return partial result
        }
        return sb;
    }

    private boolean isHandleOnScreen() {
        // sf turns the cursor width into view pixels; at density 2 with a 300 px writing band, sf
        // = 56.8 / 300 ≈ 0.189. Left to right, the handle counts as on screen while writer.left is
        // within 10dp + 1 px past the right border and writer.left − scrollOffset is below dx.
        float sf = 28.4F * AppSettings.density
                / (AppSettings.get(null).writePadHeight * (1.0F - AppSettings.get(null).topMarginRatio));
        float dx = layers.getCursorWidth() / sf - getWidth();
        if (AppSettings.currentNote != null && AppSettings.currentNote.rtl)
            return writer.right > -10.0F * AppSettings.density - 1.0F
                    && -writer.right + scrollOffset < (int) dx;
        return writer.left < getWidth() + 10.0F * AppSettings.density + 1.0F
                && writer.left - scrollOffset < (int) dx;
    }

    // ---- Public API ----

    public final void finishWriting() {
        // When writer.isErasing() reports true, nothing is inserted and only reset runs.
        if (writer.isErasing()) {
            reset();
            return;
        }
        if (pendingExit && host instanceof Activity && !AppSettings.isTablet((Context) host)) {
            EditorIntentHandler.launchKeyAction((Activity) host, true);
            reset();
            return;
        }
        // Remembers the pen color as recent when it differs from the palette selection.
        if (!writer.isErasing() && writer.penColor != 0 && writer.penColor != host.getColorPalette().getColor())
            host.getColorPalette().setRecentColor(writer.penColor);
        // Spans must be built before reset, because reset clears the writer they come from.
        host.getEditor().categoryController.insertText((CharSequence) buildSpannedText(), false, true);
        // Pressure tracking started at touch down is stopped once here.
        if (pressureTracking) {
            TouchInput.stopPressure();
            pressureTracking = false;
        }
        invalidate();
        reset();
    }

    public final void scrollToPosition(int target) {
        // With writer.isErasing() true, only the shift and slide flags are dropped; the writer
        // itself is not moved.
        if (writer.isErasing()) {
            scrollOffset = 0;
            suppressed = false;
            slideArmed = false;
            handleShown = false;
            atScreenEdge = true;
            host.getEditor().invalidate();
            return;
        }
        int delta;
        // target is clamped between the shift that puts the ink's leading edge 38dp from the side
        // and the shift that returns scrollOffset to 0. Left to right at density 2, with
        // writer.left 500 and scrollOffset −100, the range is −424 to 100.
        if (AppSettings.currentNote != null && AppSettings.currentNote.rtl) {
            delta = (int) (getWidth() - AppSettings.density * 38.0F - writer.right);
            if (target > delta)
                target = delta;
            else if (target < -scrollOffset)
                target = -scrollOffset;
        } else {
            delta = (int) (AppSettings.density * 38.0F - writer.left);
            if (target < delta)
                target = delta;
            else if (target > -scrollOffset)
                target = -scrollOffset;
        }
        scrollBy(target);
        if (host.getEditor().layerCache.getMode() == 7)
            host.getEditor().layerCache.setState(8);
        handleShown = false;
        atScreenEdge = true;
        invalidate();
        dirtyRect.right = Integer.MIN_VALUE;
        lastUpdateTime = System.currentTimeMillis();
    }

    public final void revertTyping(int scrollPos, int offset, int length) {
        // Restores the shift stored with the undo entry before the strokes change, so the redraw
        // uses the same offset; scrollOffset −424 with scrollPos 0 shifts by +424.
        if (scrollOffset != scrollPos)
            scrollBy(scrollPos - scrollOffset);
        writer.setRange(offset, length);
        // The cache state is set to 0 before refreshCanvas rebuilds the stroke layer from the
        // restored strokes.
        host.getEditor().layerCache.setState(0);
        refreshCanvas();
        invalidate();
        host.getEditor().invalidate();
        layers.toolbar.invalidate();
    }

    public final void revertTyping(int scrollPos, int[] pts, int count) {
        if (scrollOffset != scrollPos)
            scrollBy(scrollPos - scrollOffset);
        // Same as the other overload, except that the strokes come from an explicit array of count
        // entries instead of an offset and length.
        writer.setStrokes(pts, count);
        host.getEditor().layerCache.setState(0);
        refreshCanvas();
        invalidate();
        host.getEditor().invalidate();
        layers.toolbar.invalidate();
    }

    protected final void setLayers(CursorHandle lyr) {
        layers = lyr;
    }

    public final void setCursorMode(boolean locked) {
        // Read at touch down to choose selection gestures; the toolbar is redrawn to reflect it.
        scrollLocked = locked;
        layers.toolbar.invalidate();
    }

    protected final void reset() {
        // Ends the writing session: the history and writer are emptied, the shift and all slide
        // flags return to the normal layout, the pending handle message is removed, the layer is
        // wiped, and layers become visible again after being hidden at touch down.
        if (!writer.isErasing() && writer.penColor != 0 && writer.penColor != host.getColorPalette().getColor())
            host.getColorPalette().setRecentColor(writer.penColor);

        pendingExit = false;
        activePointerId = -1;
        messageHandler.removeMessages(1);
        history.clear();
        writer.clear();
        pathActive = false;
        pointCount = 0;
        scrollOffset = 0;
        suppressed = false;
        slideArmed = false;
        handleShown = false;
        atScreenEdge = true;
        scrollLocked = false;
        host.getEditor().penInput = false;
        drawing = false;
        needsRedraw = false;
        dirtyRect.right = Integer.MIN_VALUE;
        host.getEditor().invalidate();
        if (layers.bitmap != null)
            layers.bitmap.eraseColor(0);
        host.getEditor().layerCache.clear();
        // The refreshCanvas full branch and the touch-down setup fetch canvas 7 again.
        strokeCanvas = null;
        layers.setVisible(true);
        invalidate();
    }

    public final boolean isCursorMode() {
        return scrollLocked;
    }

    /**
     * Runs before the history is walked: a queued handle display from the last stroke is dropped,
     * so it cannot show the handle over the stroke being undone.
     */
    public final void flush() {
        messageHandler.removeMessages(1);
    }

    /**
     * Message 1 lands here a while after a stroke ends during a slide: the drag handle and its
     * close icon are shown from the next draw on.
     */
    final void resizeDivider() {
        handleShown = true;
    }

    public final void cancelSlide() {
        // Hides the armed strip, then suppresses an active shifted layout and returns to normal
        // drawing; each part invalidates only if it changed something.
        if (slideArmed) {
            slideArmed = false;
            invalidate();
        }
        if (!suppressed && !atScreenEdge) {
            suppressed = true;
            atScreenEdge = true;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // In stylus-only mode, a stylus landing during a finger gesture replaces it: the
            // gesture ends as cancelled and a new one starts for the stylus pointer.
            if (!host.getEditor().penInput
                    && AppSettings.get((Context) host).stylusOnly
                    && EditorHelper.isStylus(event)) {
                onTouchUp(event, true);
                onTouchDown(event);
            }
        } else {
            if (action == MotionEvent.ACTION_POINTER_UP) {
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                        >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // A lifted pointer other than activePointerId is ignored; if its id cannot be
                // read, the event falls through and ends the stroke.
                try {
                    // Only the tracked pointer ends the stroke
                    if (event.getPointerId(pointerIndex) != activePointerId)
                        return true;
                } catch (Exception e) {
                    // Pointer index out of range
                }
            }
            if (action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_POINTER_UP) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    onTouchUp(event, true);
                } else if (action == MotionEvent.ACTION_MOVE
                        && drawing && activePointerId != -1) {
                    // The tracked pointer may be missing from this MOVE; such events are dropped.
                    int pi = event.findPointerIndex(activePointerId);
                    if (pi == -1)
                        return true;

                    int x = (int) event.getX(pi);
                    int y = (int) event.getY(pi);

                    if (strokeMode) {
                        // Gesture points are clamped like touch-down points, so the hit tests and
                        // the invalidate box stay inside the view.
                        if (y >= getHeight())
                            y = getHeight() - 1;
                        if (y < 0)
                            y = 0;
                        if (x >= getWidth())
                            x = getWidth() - 1;
                        if (x < 0)
                            x = 0;

                        strokePath.lineTo(x, y);
                        float l = Math.min(downX, x);
                        float r = Math.max(downX, x);
                        float t = Math.min(downY, y);
                        float btm = Math.max(downY, y);
                        // The padding covers the width of the drawn outline. When
                        // writer.isErasing() is true, penWidth 3 at density 2 gives (int)(3.288 +
                        // 0.5) = 3 px; otherwise it is (2 >> 1) + 1 = 2 px.
                        int pad;
                        if (writer.isErasing())
                            pad = (int) (AppSettings.get(null).penWidth * 0.8F * 1.37F
                                    * AppSettings.density / 2.0F + 0.5F);
                        else
                            pad = ((int) (1 * AppSettings.density) >> 1) + 1;

                        invalidate(
                                Math.max(0, (int) (l - pad)),
                                Math.max(0, (int) (t - pad)),
                                Math.min(getWidth(), (int) (r + pad)),
                                Math.min(getHeight(), (int) (btm + pad)));
                        downX = x;
                        downY = y;
                        if (!writer.isErasing()) {
                            // The stepper yields points every writer.hitStep between the old and
                            // new position, so a fast swipe is tested along its whole length, not
                            // just at its samples.
                            strokeSmoother.setTarget(x, y);
                            while (strokeSmoother.nextPoint(lastPoint, writer.hitStep))
                                recordPoint(lastPoint.x, lastPoint.y);
                            recordPoint(lastPoint.x, lastPoint.y);
                        }
                    } else {
                        // Replays the batched historical samples before the current one, skipping
                        // any that arrive under 4 ms after the last processed sample: with
                        // lastEventTime 100 and samples at 102, 105, 107 and 110, only 105 and 110
                        // are drawn.
                        TouchInput.trackPointer(event, pi);
                        int hc = event.getHistorySize();
                        for (int h = 0; h < hc; h++) {
                            int hx = (int) event.getHistoricalX(pi, h);
                            int hy = (int) event.getHistoricalY(pi, h);
                            long ts = event.getHistoricalEventTime(h);
                            if (ts - lastEventTime < 4L)
                                continue;
                            lastEventTime = ts;
                            short p = TouchInput.getHistoricalPressure(event, h, hx, hy,
                                    stylusMode, ts, pi);
                            drawSegment(hx, hy, p);
                        }
                        long now = event.getEventTime();
                        // The current sample follows the same 4 ms rule.
                        if (now - lastEventTime >= 4L) {
                            lastEventTime = now;
                            short p = TouchInput.getHistoricalPressure(event, -1, x, y,
                                    stylusMode, now, pi);
                            drawSegment(x, y, p);
                        }
                    }
                }
            } else {
                onTouchUp(event, false);
            }
        }

        return true;
    }

    public final void refreshCanvas() {
        // After a shift (cache mode 8), the cache returns to state 7, a band the height of the
        // view starting 40dp plus half the scaled pen width down is cleared, and the strokes are
        // drawn again with no offset; this branch expects strokeCanvas to be set already.
        if (host.getEditor().layerCache.getMode() == 8) {
            host.getEditor().layerCache.setState(7);
            int w = (int) (AppSettings.get(null).penWidth * 0.8F * 1.37F * AppSettings.density / 2.0F
                    + 0.5F);
            strokeCanvas.drawRect(0, w + AppSettings.density * 40.0F, getWidth(),
                    w + (getHeight() + AppSettings.density * 40.0F), ThemePaints.clearPaint);
            if (!writer.isErasing())
                writer.draw(strokeCanvas, null, -Float.MAX_VALUE, false, 0.0F, true);
        } else {
            // Otherwise the overlay bitmap and cache are wiped, canvas 7 is fetched anew and the
            // strokes are drawn with the drawSegment offset; currentNote is read without a null
            // check, so a note must be open.
            if (layers.bitmap != null)
                layers.bitmap.eraseColor(0);
            host.getEditor().layerCache.clear();
            strokeCanvas = host.getEditor().layerCache.getCanvas(7);
            if (!writer.isErasing()) {
                float dx = -scrollOffset;
                if (AppSettings.currentNote.rtl)
                    dx = layers.getCursorWidth() / (28.4F * AppSettings.density
                            / (AppSettings.get(null).writePadHeight
                                    * (1.0F - AppSettings.get(null).topMarginRatio)))
                            - getWidth() - scrollOffset;
                writer.draw(strokeCanvas, layers.canvas, dx, false, 0.0F, true);
            }
        }
    }

    // ---- View overrides ----

    /**
     * Reports that this view covers its entire visible area, so the system
     * skips
     * drawing anything behind it during screen composition.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Recomputed on every draw; onTouchDown relies on it to know whether the close icon is
        // visible.
        handleDrawn = false;
        if (host == null || AppSettings.currentNote == null || host.getEditor().layerCache
                .getBitmap() == null)
            return;

        // Drawing keeps the stroke layer current whenever the cache has left mode 7.
        if (host.getEditor().layerCache.getMode() != 7)
            refreshCanvas();
        // Half the scaled pen width, rounded: penWidth 3 at density 2 gives (int)(3.288 + 0.5) =
        // 3. Together with 40dp it forms the layer's top margin, which every drawBitmap below
        // subtracts.
        int yOffset = (int) (AppSettings.get(null).penWidth * 0.8F * 1.37F * AppSettings.density / 2.0F
                + 0.5F);
        // Guide lines: a base line at writePadHeight, a top line at writePadHeight ×
        // topMarginRatio kept at least 1dp down so it stays visible, and a dashed midline; 400 and
        // 0.25 give lines at 400, 100 and 250.
        float h = AppSettings.get(null).writePadHeight;
        float h2 = h * AppSettings.get(null).topMarginRatio;
        ThemePaints.thickStrokePaint.setColor(0xff717171);
        canvas.drawLine(0, h, getWidth(), h, ThemePaints.thickStrokePaint);
        if (AppSettings.get(null).showGuideLines || h2 > 0.0F) {
            float drawY = h2 < AppSettings.density ? AppSettings.density : h2;
            canvas.drawLine(0, drawY, getWidth(), drawY, ThemePaints.thickStrokePaint);
        }

        // Midline
        if (AppSettings.get(null).showGuideLines)
            canvas.drawLine(0, (h2 + h) / 2.0F, getWidth(), (h2 + h) / 2.0F,
                    ThemePaints.dashedLinePaint);

        // Slide layouts are drawn only in cache mode 7 while the handle is on screen; capped marks
        // a spacing ratio above 0.2 that wide spacing allows, shown as a dark block ls wide.
        if (host.getEditor().layerCache.getMode() == 7) {
            // ---- Slide handle and overlay rendering ----
            boolean capped = false;
            float ls = 0.0F;
            float dragW = 0.0F;
            float handleY = 0.0F;
            if (isHandleOnScreen()) {
                ls = AppSettings.spacingPercents[AppSettings.get(null).spacingIndex] * 0.8F / 100.0F;
                if (!AppSettings.get(null).allowWideSpacing) {
                    ls = Math.min(ls, 0.2F);
                } else if (ls > 0.2F)
                    capped = true;
                ls *= AppSettings.get(null).writePadHeight
                        * (1.0F - AppSettings.get(null).topMarginRatio);
                dragW = Math.min(ls + 250.0F * AppSettings.density, getWidth() * 0.52F);
                float margin = 15 * AppSettings.density;
                // handleY sits 75dp above the base line but no higher than h2 + 15dp; at density 2
                // with h 400 and h2 100 it is 400 − 30 − 120 = 250.
                handleY = h - margin - 60.0F * AppSettings.density;
                if (handleY < h2 + margin)
                    handleY = h2 + margin;

                if (AppSettings.currentNote.rtl) {
                    if (!suppressed) {
                        if (!atScreenEdge) {
                            // Drawing the shifted layout arms the strip, so after a return to the
                            // normal layout the strip shows until a stroke crosses it or
                            // cancelSlide runs.
                            slideArmed = true;
                            if (handleShown)
                                canvas.drawLine(getWidth() - dragW, 0,
                                        getWidth() - dragW, getHeight(), ThemePaints.dashedLinePaint);
                            // Right to left, the bitmap is offset so writer.right lands 38dp from
                            // the right side.
                            canvas.drawBitmap(host.getEditor().layerCache.getBitmap(),
                                    (int) (getWidth() - 38.0F * AppSettings.density - writer.right),
                                    -(40.0F * AppSettings.density + yOffset), null);
                            if (handleShown) {
                                handleDrawn = true;
                                canvas.drawRect(getWidth() - dragW, 0, getWidth(), getHeight(),
                                        lightPaint);
                                int pad = (int) (10 * AppSettings.density);
                                handleDrawable.setBounds((int) (getWidth() - dragW + pad), pad,
                                        (int) (getWidth() - dragW + 16.0F
                                                * AppSettings.density + pad),
                                        (int) (16.0F * AppSettings.density + pad));
                                handleDrawable.draw(canvas);
                                if (capped)
                                    canvas.drawRect(getWidth() - 38.0F * AppSettings.density - ls,
                                            handleY,
                                            getWidth() - 38.0F * AppSettings.density, h - margin,
                                            darkPaint);
                                // The clip keeps the stroke layer and path drawn later from
                                // covering the overlay.
                                canvas.clipRect(0, 0, getWidth() - dragW, getHeight());
                            } else {
                                canvas.drawRect(getWidth() - 38.0F * AppSettings.density - yOffset, 0,
                                        getWidth(), getHeight(), lightPaint);
                                canvas.clipRect(0, 0,
                                        getWidth() - 38.0F * AppSettings.density - yOffset, getHeight());
                            }
                        } else if (slideArmed) {
                            // Armed in the normal layout: the bitmap is drawn unshifted with a
                            // strip 38dp + yOffset + ls wide on the leading side, and the early
                            // return skips the gesture path.
                            canvas.drawBitmap(host.getEditor().layerCache.getBitmap(),
                                    0, -(40.0F * AppSettings.density + yOffset), null);
                            canvas.drawRect(getWidth() - 38.0F * AppSettings.density - yOffset - ls, 0,
                                    getWidth(), getHeight(), lightPaint);
                            if (capped)
                                canvas.drawRect(getWidth() - 38.0F * AppSettings.density - ls,
                                        handleY,
                                        getWidth() - 38.0F * AppSettings.density, h - margin,
                                        darkPaint);
                            return;
                        }
                    }
                } else {
                    if (!suppressed) {
                        if (!atScreenEdge) {
                            // Left-to-right mirror of the block above, measured from x 0 and
                            // writer.left.
                            slideArmed = true;
                            if (handleShown)
                                canvas.drawLine(dragW, 0, dragW,
                                        getHeight(), ThemePaints.dashedLinePaint);
                            canvas.drawBitmap(host.getEditor().layerCache.getBitmap(),
                                    (int) (38.0F * AppSettings.density - writer.left),
                                    -(40.0F * AppSettings.density + yOffset), null);
                            if (handleShown) {
                                handleDrawn = true;
                                canvas.drawRect(0, 0, dragW, getHeight(), lightPaint);
                                if (capped)
                                    canvas.drawRect(AppSettings.density * 38.0F, handleY,
                                            38.0F * AppSettings.density + ls, h - margin,
                                            darkPaint);
                                int pad = (int) (10 * AppSettings.density);
                                handleDrawable.setBounds((int) (dragW - 16.0F * AppSettings.density - pad),
                                        pad, (int) (dragW - pad),
                                        (int) (16.0F * AppSettings.density + pad));
                                handleDrawable.draw(canvas);
                                canvas.clipRect(dragW, 0, getWidth(), getHeight());
                            } else {
                                canvas.drawRect(0, 0, yOffset + 38.0F * AppSettings.density, getHeight(),
                                        lightPaint);
                                canvas.clipRect(38.0F * AppSettings.density + yOffset, 0,
                                        getWidth(), getHeight());
                            }
                        } else if (slideArmed) {
                            canvas.drawBitmap(host.getEditor().layerCache.getBitmap(),
                                    0, -(40.0F * AppSettings.density + yOffset), null);
                            canvas.drawRect(0, 0,
                                    38.0F * AppSettings.density + yOffset + ls, getHeight(),
                                    lightPaint);
                            if (capped)
                                canvas.drawRect(AppSettings.density * 38.0F, handleY,
                                        38.0F * AppSettings.density + ls, h - margin,
                                        darkPaint);
                            return;
                        }
                    }
                }
            }

            // Draw the stroke layer
            canvas.drawBitmap(host.getEditor().layerCache.getBitmap(),
                    0, -(40.0F * AppSettings.density + yOffset), null);
            // The shared stroke-layer draw, used in the normal and suppressed layouts and after a
            // shifted layout has set its clip; the gesture outline goes on top, round when
            // writer.isErasing() is true and dashed otherwise.
            if (pathActive)
                canvas.drawPath(strokePath, writer.isErasing() ? ThemePaints.roundStrokePaint
                        : ThemePaints.dashedPaint);
        }

    }
}
