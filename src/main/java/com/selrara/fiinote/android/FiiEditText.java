package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.OverScroller;

/**
 * The editors' text view. It holds a FiiSpannableStringBuilder and adds zoom: scroll positions are
 * in unzoomed units and the screen shows them times zoom, while mScroller works in zoomed pixels.
 * Subclasses draw and route touches themselves and reach the TextView behaviour through the super
 * methods here.
 */
public class FiiEditText extends EditText {

    public float zoom = 1.0F;

    public final ZoomScroller mScroller;

    /**
     * Time of the last direct move (AnimationUtils clock).
     */
    public long lastScrollTime;

    /**
     * While set, subclasses leave the editing layers out of their drawing.
     */
    public boolean disableAllUpdate;

    /**
     * Whether TextView took an event of the current touch; subclasses clear it on ACTION_DOWN.
     */
    public boolean touchHandled;

    /**
     * Whether the text runs right to left. setRTL lays the text out again only when it changes.
     */
    public boolean rtl;

    private boolean invalidateDisabled;

    public FiiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new ZoomScroller(context);
        // The text set while TextView was constructed came from the default factory.
        setEditableFactory(getEditableFactory());
        setText(getText());
    }

    protected Editable.Factory getEditableFactory() {
        return FiiEditableFactory.getInstance();
    }

    /**
     * Height in pixels at the bottom of the view that panels cover, less offset.
     */
    protected float getBottomInset(int offset) {
        return 0.0F;
    }

    /**
     * Whether the text cursor may be drawn now; not while a scroll or zoom animation runs.
     */
    protected boolean canShowCursor() {
        return mScroller.isFinished();
    }

    public int getHorizontalScrollRange() {
        Layout layout = getLayout();
        return layout == null ? getWidth() : layout.getWidth() + getTotalPaddingLeft() + getTotalPaddingRight();
    }

    public int getVerticalScrollRange() {
        Layout layout = getLayout();
        return layout == null ? getHeight() : layout.getHeight() + getTotalPaddingTop() + getTotalPaddingBottom();
    }

    /**
     * A direct move takes x, y as scroll position, stops any scroll animation and records the
     * time. Otherwise x, y come from mScroller, in zoomed pixels.
     */
    public final void move(int x, int y, boolean direct) {
        if (direct) {
            mScroller.abortAnimation();
            lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
            scrollTo(x, y);
        } else {
            scrollTo((int) (x / zoom), (int) (y / zoom));
        }
    }

    /**
     * Scrolls by deltaX, deltaY (unzoomed) within the scroll range, letting it stretch up to 10dp
     * on screen past the ends. Returns true when an end was hit.
     */
    public final boolean overScrollBy(int deltaX, int deltaY) {
        int over = (int) (10.0F * getResources().getDisplayMetrics().density / zoom);
        return overScrollBy(deltaX, deltaY, getScrollX(), getScrollY(),
                Math.max(getHorizontalScrollRange() - computeHorizontalScrollExtent(), 0),
                Math.max(getVerticalScrollRange() - computeVerticalScrollExtent(), 0), over, over, true);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        scrollTo(scrollX, scrollY);
    }

    /**
     * Velocities in pixels per second on screen.
     */
    public void fling(int velocityX, int velocityY) {
        int over = (int) (10.0F * getResources().getDisplayMetrics().density);
        mScroller.fling((int) (getScrollX() * zoom), (int) (getScrollY() * zoom), velocityX, velocityY,
                0, (int) (Math.max(getHorizontalScrollRange() - computeHorizontalScrollExtent(), 0) * zoom),
                0, (int) (Math.max(getVerticalScrollRange() - computeVerticalScrollExtent(), 0) * zoom), over, over);
        postInvalidateOnAnimation();
    }

    /**
     * Springs back into the scroll range after an overscroll. Returns false when already inside.
     */
    public boolean flingBack() {
        if (mScroller.springBack((int) (getScrollX() * zoom), (int) (getScrollY() * zoom),
                0, (int) (Math.max(getHorizontalScrollRange() - computeHorizontalScrollExtent(), 0) * zoom),
                0, (int) (Math.max(getVerticalScrollRange() - computeVerticalScrollExtent(), 0) * zoom))) {
            postInvalidateOnAnimation();
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScroller.isZooming()) zoom = mScroller.getCurrZoom();
            move(mScroller.getCurrX(), mScroller.getCurrY(), false);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Scrolls, zoom and the covered bottom taken into account, until the offset is in sight.
     * Returns whether it scrolled.
     */
    @Override
    public boolean bringPointIntoView(int offset) {
        Layout layout = getLayout();
        if (layout == null) return false;
        int line = layout.getLineForOffset(offset);
        int x = (int) layout.getPrimaryHorizontal(offset);
        int top = layout.getLineTop(line);
        int bottom = layout.getLineBottom(line);
        int width = (int) ((getWidth() - getTotalPaddingLeft() - getTotalPaddingRight()) / zoom);
        int height = (int) ((getHeight() - getTotalPaddingTop() - getExtendedPaddingBottom() - getBottomInset(0)) / zoom);
        int dx = 0;
        int dy = 0;
        if (x < getScrollX()) dx = x - getScrollX();
        else if (x > getScrollX() + width) dx = x - getScrollX() - width;
        if (top < getScrollY()) dy = top - getScrollY();
        else if (bottom > getScrollY() + height) dy = bottom - getScrollY() - height;
        if (dx == 0 && dy == 0) return false;
        move(getScrollX() + dx, getScrollY() + dy, true);
        return true;
    }

    /**
     * The text offset nearest to x, y, or with strict only one on a character of a line, else -1;
     * -1 also without a layout. x, y are view coordinates, or with viewCoordinates false already
     * layout coordinates.
     */
    public final int getOffset(Layout layout, int x, int y, boolean strict, boolean viewCoordinates) {
        if (layout == null) return -1;
        if (!viewCoordinates) return layoutOffset(layout, x, y, strict);
        return layoutOffset(layout, (x - getTotalPaddingLeft()) / zoom + getScrollX(),
                (y - getTotalPaddingTop()) / zoom + getScrollY(), strict);
    }

    public final int getOffset(Layout layout, int x, int y, boolean strict) {
        return getOffset(layout, x, y, strict, true);
    }

    /**
     * The offset of the character at x, y, or -1 where there is none.
     */
    public final int getAccurateOffset(Layout layout, int x, int y, boolean viewCoordinates) {
        return getOffset(layout, x, y, true, viewCoordinates);
    }

    private static int layoutOffset(Layout layout, float x, float y, boolean strict) {
        if (strict && (y < 0 || y >= layout.getHeight())) return -1;
        int line = layout.getLineForVertical((int) y);
        if (strict && (x < layout.getLineLeft(line) || x > layout.getLineRight(line))) return -1;
        int off = layout.getOffsetForHorizontal(line, x);
        // getOffsetForHorizontal gives the nearest boundary: on the far half of a character (a
        // picture's right half, or its left half in right-to-left text) that is the boundary
        // after it, so the character is the one before.
        if (strict && off > layout.getLineStart(line) && (off == layout.getLineEnd(line)
                || (layout.isRtlCharAt(off - 1) ? x > layout.getPrimaryHorizontal(off) : x < layout.getPrimaryHorizontal(off))))
            off--;
        return off;
    }

    /**
     * TextView's handling of the event, its position mapped back from the zoomed screen.
     */
    /**
     * The middle of the selection, or the cursor, in layout pixels into point. False without a
     * layout or a selection.
     */
    public final boolean getLayoutSelectionCenter(float[] point) {
        Layout layout = getLayout();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (layout == null || start < 0) return false;
        point[0] = (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(end)) / 2.0F;
        point[1] = (layout.getLineTop(layout.getLineForOffset(start)) + layout.getLineBottom(layout.getLineForOffset(end))) / 2.0F;
        return true;
    }

    public final boolean superOnTouchEvent(MotionEvent event) {
        MotionEvent e = MotionEvent.obtain(event);
        if (zoom != 1.0F) {
            Matrix matrix = new Matrix();
            matrix.setScale(1.0F / zoom, 1.0F / zoom, getTotalPaddingLeft(), getTotalPaddingTop());
            e.transform(matrix);
        }
        boolean handled = super.onTouchEvent(e);
        e.recycle();
        if (handled) touchHandled = true;
        return handled;
    }

    /**
     * Ends TextView's part of the current touch; a null event ends it now.
     */
    public final void cancelTouchEvent(MotionEvent event) {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = event == null ? MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0) : MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * A tap on the text: TextView places the cursor there, then the view takes focus and shows the
     * keyboard.
     */
    public void click(MotionEvent event) {
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(MotionEvent.ACTION_DOWN);
        superOnTouchEvent(e);
        e.setAction(MotionEvent.ACTION_UP);
        superOnTouchEvent(e);
        e.recycle();
        if (onCheckIsTextEditor() && requestFocus()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        }
    }

    /**
     * TextView's drawing of the text; the cursor is left out while canShowCursor is false.
     */
    public final void superOnDraw(Canvas canvas) {
        if (!canShowCursor() && isCursorVisible()) {
            boolean disabled = invalidateDisabled;
            invalidateDisabled = true;
            super.setCursorVisible(false);
            super.onDraw(canvas);
            super.setCursorVisible(true);
            invalidateDisabled = disabled;
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Without input the view takes no focus, so no keyboard comes up for it.
     */
    public final void enableInput(boolean enable) {
        setFocusable(enable);
        setFocusableInTouchMode(enable);
    }

    /**
     * Right to left sets every paragraph right to left; otherwise each takes the direction of its
     * first strong character.
     */
    public final void setRTL(boolean rtl) {
        if (this.rtl != rtl) {
            this.rtl = rtl;
            setTextDirection(rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_FIRST_STRONG_LTR);
        }
    }

    /**
     * While disabled, invalidations of this view are dropped.
     */
    public final void enableInvalidate(boolean enable) {
        invalidateDisabled = !enable;
    }

    public final boolean testCursorVisible() {
        return isCursorVisible();
    }

    public final void superSetCursorVisible(boolean visible) {
        super.setCursorVisible(visible);
    }

    /**
     * Invalidates in view coordinates, past any mapping a subclass gives invalidate.
     */
    public final void superInvalidate(int left, int top, int right, int bottom) {
        if (!invalidateDisabled) super.invalidate(left, top, right, bottom);
    }

    @Override
    public void invalidate() {
        if (!invalidateDisabled) super.invalidate();
    }

    @Override
    public void invalidate(Rect dirty) {
        if (!invalidateDisabled) super.invalidate(dirty);
    }

    @Override
    public void invalidate(int left, int top, int right, int bottom) {
        if (!invalidateDisabled) super.invalidate(left, top, right, bottom);
    }

    /**
     * Scrolls in zoomed pixels, and animates zoom with position.
     */
    public static final class ZoomScroller {
        private final OverScroller scroller;
        private final Interpolator interpolator = new DecelerateInterpolator();
        private boolean zooming;
        private boolean zoomFinished = true;
        private long zoomStart;
        private int zoomDuration;
        private float startX, startY, startZoom, deltaX, deltaY, deltaZoom;
        private float currX, currY, currZoom = 1.0F;

        ZoomScroller(Context context) {
            scroller = new OverScroller(context);
        }

        /**
         * Moves from startX, startY at startZoom by dx, dy and dZoom over duration ms.
         */
        public final void startScroll(float startX, float startY, float startZoom, float dx, float dy, float dZoom, int duration) {
            scroller.forceFinished(true);
            zooming = true;
            zoomFinished = false;
            zoomStart = AnimationUtils.currentAnimationTimeMillis();
            zoomDuration = duration;
            this.startX = currX = startX;
            this.startY = currY = startY;
            this.startZoom = currZoom = startZoom;
            deltaX = dx;
            deltaY = dy;
            deltaZoom = dZoom;
        }

        public final void startScroll(int startX, int startY, int dx, int dy) {
            zooming = false;
            scroller.startScroll(startX, startY, dx, dy);
        }

        final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            zooming = false;
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
        }

        final boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
            zooming = false;
            return scroller.springBack(startX, startY, minX, maxX, minY, maxY);
        }

        /**
         * Like Scroller.computeScrollOffset: true while moving, and once more on the last step.
         */
        public final boolean computeScrollOffset() {
            if (!zooming) return scroller.computeScrollOffset();
            if (zoomFinished) return false;
            int passed = (int) (AnimationUtils.currentAnimationTimeMillis() - zoomStart);
            float t;
            if (passed >= zoomDuration) {
                t = 1.0F;
                zoomFinished = true;
            } else {
                t = interpolator.getInterpolation(passed / (float) zoomDuration);
            }
            currX = startX + deltaX * t;
            currY = startY + deltaY * t;
            currZoom = startZoom + deltaZoom * t;
            return true;
        }

        /** True while a zoom animation runs; touches wait for it. */
        public final boolean isLocked() {
            return zooming && !zoomFinished;
        }

        public final boolean isZooming() {
            return zooming;
        }

        public final float getCurrZoom() {
            return currZoom;
        }

        public final int getCurrX() {
            return zooming ? (int) currX : scroller.getCurrX();
        }

        public final int getCurrY() {
            return zooming ? (int) currY : scroller.getCurrY();
        }

        public final boolean isFinished() {
            return zooming ? zoomFinished : scroller.isFinished();
        }

        /**
         * Stops where it is; a zoom keeps the zoom it has reached.
         */
        public final void abortAnimation() {
            zoomFinished = true;
            scroller.forceFinished(true);
        }
    }
}
