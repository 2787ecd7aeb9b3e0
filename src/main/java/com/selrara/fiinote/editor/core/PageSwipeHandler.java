package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * Horizontal swipes across the page: a fast swipe that is wider than it is tall and longer than
 * the swipe distance opens the previous page (to the right) or the next page (to the left). The
 * view scrolls while the page is wider than the screen, and then no swipe is taken. In FiiNote a
 * horizontal swipe changes the note instead (EditorTouchHandler), so none is taken there but in
 * page mode (6), which turns the pages.
 */
public final class PageSwipeHandler {

	private final InputHost host;
	private final Editor editor;
	private VelocityTracker tracker;
	private float downX, downY;
	private boolean swiping;

	public PageSwipeHandler(InputHost host, Editor editor) {
		this.host = host;
		this.editor = editor;
	}

	private boolean canScrollHorizontally() {
		// Mode 6's range adds half a screen past the page, which is no page width.
		return (host.getMode() == 6 ? (int) Math.max(editor.textRenderer.getContentWidth(), host.getContentWidth())
				: editor.getHorizontalScrollRange()) > editor.computeHorizontalScrollExtent();
	}

	public final boolean onTouch(MotionEvent e) {
		if (AppSettings.currentNote == null) return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			swiping = false;
			if (tracker != null) tracker.recycle();
			tracker = VelocityTracker.obtain();
			tracker.addMovement(e);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (tracker == null) return false;
			tracker.addMovement(e);
			if (!swiping && e.getPointerCount() == 1 && !canScrollHorizontally() && (!(host instanceof FiiNote) || host.getMode() == 6)
					&& editor.pageBar != null) { // the keyboard hosts have no pages to turn
				float dx = Math.abs(e.getX() - downX);
				float dy = Math.abs(e.getY() - downY);
				if (dx > AppSettings.swipeDistance && dx > 2.0F * dy) {
					swiping = true;
					editor.cancelTouchEvent(e);
				}
			}
			return swiping;
		case MotionEvent.ACTION_UP:
			if (tracker == null) return false;
			tracker.addMovement(e);
			boolean was = swiping;
			if (swiping) {
				tracker.computeCurrentVelocity(1000);
				float vx = tracker.getXVelocity();
				float dx = e.getX() - downX;
				if (Math.abs(vx) > AppSettings.minFlingVelocity || Math.abs(dx) > AppSettings.minFlingDistance) {
					if (dx > 0) editor.pageBar.previousPage();
					else editor.pageBar.nextPage();
				}
			}
			release();
			return was;
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = swiping;
			release();
			return consumed;
		}
		return swiping;
	}

	private void release() {
		swiping = false;
		if (tracker != null) {
			tracker.recycle();
			tracker = null;
		}
	}
}
