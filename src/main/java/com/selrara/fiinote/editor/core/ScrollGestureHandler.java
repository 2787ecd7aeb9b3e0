package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * Scrolling of the page by finger: a drag scrolls and a release flings, two fingers zoom. In the
 * modes where one finger writes or draws (2 to 5), or is FiiNote's page handlers' (0, 6), only
 * two-finger gestures are taken. It also
 * draws the scroll bar, which stays up for a second after the last scroll.
 */
public final class ScrollGestureHandler {

	private final InputHost host;
	private final Editor editor;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private VelocityTracker tracker;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private boolean moved;
	private boolean zooming;
	private float startDistance, startZoom;
	private long lastScrollTime;

	public ScrollGestureHandler(InputHost host, Editor editor) {
		this.host = host;
		this.editor = editor;
		barPaint.setColor(0x80808080);
	}

	private boolean fingerOwnedByMode() {
		int mode = host.getMode();
		// In FiiNote one finger in modes 0 and 6 belongs to the page's own touch handlers
		// (EditorTouchHandler, LineSelector), which scroll, swipe to other notes and take taps.
		return mode == 2 || mode == 3 || mode == 4 || mode == 5 || editor.touchHandler != null && (mode == 0 || mode == 6);
	}

	public final boolean onTouch(MotionEvent e) {
		return onTouch(e, false);
	}

	/**
	 * Returns true while the gesture is a scroll or zoom. With clickable an UP that did not move
	 * is also reported, and isClick tells it apart.
	 */
	public final boolean onTouch(MotionEvent e, boolean clickable) {
		int action = e.getActionMasked();
		if (tracker == null) tracker = VelocityTracker.obtain();
		tracker.addMovement(e);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			moved = false;
			zooming = false;
			if (!editor.mScroller.isFinished()) {
				editor.mScroller.abortAnimation();
				dragging = !fingerOwnedByMode();
			}
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (e.getPointerCount() == 2) {
				zooming = true;
				dragging = true;
				moved = true;
				startDistance = distance(e);
				startZoom = editor.zoom;
				lastX = (e.getX(0) + e.getX(1)) / 2.0F;
				lastY = (e.getY(0) + e.getY(1)) / 2.0F;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (zooming && e.getPointerCount() >= 2) {
				float cx = (e.getX(0) + e.getX(1)) / 2.0F;
				float cy = (e.getY(0) + e.getY(1)) / 2.0F;
				float d = distance(e);
				if (startDistance > 0.0F) {
					float z = Math.max(0.5F, Math.min(4.0F, startZoom * d / startDistance));
					if (z != editor.zoom) {
						editor.scrollForZoom(z, (int) cx, (int) cy);
						editor.zoom = z;
						host.onZoomChanged();
					}
				}
				scrollBy(lastX - cx, lastY - cy);
				lastX = cx;
				lastY = cy;
				return true;
			}
			if (zooming) return true;
			if (!dragging) {
				if (fingerOwnedByMode()) return false;
				if (Math.abs(e.getX() - downX) < AppSettings.scrollThreshold && Math.abs(e.getY() - downY) < AppSettings.scrollThreshold)
					return false;
				dragging = true;
				moved = true;
				lastX = e.getX();
				lastY = e.getY();
				editor.cancelTouchEvent(e);
			}
			scrollBy(lastX - e.getX(), lastY - e.getY());
			lastX = e.getX();
			lastY = e.getY();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			return zooming || dragging;
		case MotionEvent.ACTION_UP:
			boolean wasDragging = dragging;
			if (dragging && !zooming) {
				tracker.computeCurrentVelocity(1000);
				int vy = (int) tracker.getYVelocity();
				int vx = (int) tracker.getXVelocity();
				if (Math.abs(vy) > AppSettings.minFlingVelocity || Math.abs(vx) > AppSettings.minFlingVelocity)
					editor.fling(-vy, -vx);
				else editor.flingBack();
			}
			release();
			if (wasDragging) return true;
			return clickable && !fingerOwnedByMode();
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = dragging;
			release();
			return consumed;
		}
		return false;
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void scrollBy(float dx, float dy) {
		editor.overScrollBy((int) (dx / editor.zoom), (int) (dy / editor.zoom));
		lastScrollTime = SystemClock.uptimeMillis();
	}

	private void release() {
		dragging = false;
		zooming = false;
		if (tracker != null) {
			tracker.recycle();
			tracker = null;
		}
	}

	/** True when the last UP ended a touch that never moved. */
	public final boolean isClick() {
		return !moved;
	}

	public final void cancel() {
		release();
		moved = false;
	}

	/**
	 * Notes a scroll made by another handler, a fling at velocity or a move by distance, so the
	 * bar shows.
	 */
	public final void onScroll(float velocity, float distance) {
		lastScrollTime = SystemClock.uptimeMillis();
		editor.invalidate();
	}

	/** The content changed size: the bar shows once at its new length. */
	public final void update() {
		onScroll(0.0F, 0.0F);
	}

	/** Draws the vertical scroll bar while scrolling, and for a second after. */
	public final void drawScrollbars(Canvas canvas, boolean scrolling) {
		long since = SystemClock.uptimeMillis() - lastScrollTime;
		if (!scrolling && since > 1000L) return;
		int range = editor.getVerticalScrollRange();
		int extent = editor.computeVerticalScrollExtent();
		if (range <= extent || range <= 0) return;
		float viewHeight = editor.getHeight();
		float barHeight = Math.max(24.0F * AppSettings.density, viewHeight * extent / range);
		float top = (viewHeight - barHeight) * editor.getScrollY() / Math.max(1, range - extent);
		// The canvas is shifted so the visible area starts at scroll × zoom.
		float left = editor.getScrollX() * editor.zoom + editor.getWidth() - 5.0F * AppSettings.density;
		float y = editor.getScrollY() * editor.zoom + top;
		canvas.drawRect(left, y, left + 3.0F * AppSettings.density, y + barHeight, barPaint);
		if (!scrolling) editor.postInvalidateDelayed(1000L - since);
	}
}
