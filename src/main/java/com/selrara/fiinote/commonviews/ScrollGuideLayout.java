/*
 * Shows full-width children in a row and lets the user swipe the whole layout left to dismiss it.
 * A leftward release past 60dp, or a call to slideOut, animates it off screen over 250 ms, then
 * runs the stored end action once and hides the view. Shorter drags animate back to 0 without
 * ending. The animating flag is what separates a dismissal from a snap-back in computeScroll.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.selrara.fiinote.storage.AppSettings;

public class ScrollGuideLayout extends ViewGroup {

	protected final Activity activity;
	/**
	 * Run once when dismissal completes; showInstantly stores it for a later swipe.
	 */
	protected Runnable endAction;
	public final Scroller scroller;
	private int lastTouchX = Integer.MIN_VALUE;
	/**
	 * True only during a dismissal, so a snap-back never runs endAction or hides the view.
	 */
	private boolean animating;
	private int touchStartX;

	public ScrollGuideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		scroller = new Scroller(context);
		setDrawingCacheEnabled(false);
	}

	public final void slideOut(Runnable endAction) {

		int currentX = getScrollX();
		// The target is the full width plus 15dp, leaving the content off the left edge; if the
		// layout is already there, the end action runs at once.
		int dx = (int) (getWidth() - currentX + (15 * AppSettings.density));

		if (dx != 0) {
			this.endAction = endAction;
			animating = true;
			scroller.startScroll(currentX, 0, dx, 0, 250);
			invalidate();
		} else {

			if (endAction != null)
				endAction.run();

			this.endAction = null;
			animating = false;
			setVisibility(View.INVISIBLE);
		}
	}

	public final void showInstantly(Runnable endAction) {
		setVisibility(View.VISIBLE);
		this.endAction = endAction;
		scroller.abortAnimation();
		animating = false;
		scrollTo(0, 0);
	}

	@Override
	public void computeScroll() {

		super.computeScroll();

		if(scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// A dismissal ends once it is within 10dp of its target; postInvalidate is then
			// skipped because the view is hidden.
			if(animating && Math.abs(scroller.getFinalX() - scroller.getCurrX()) < (10 * AppSettings.density)) {

				if (endAction != null) {
					endAction.run();
					endAction = null;
				}

				setVisibility(View.INVISIBLE);
				animating = false;

			} else
				postInvalidate();

		} else {

			// Completes a dismissal whose animation stopped before the 10dp check was met.
			if (animating) {

				if (endAction != null) {
					endAction.run();
					endAction = null;
				}

				setVisibility(View.INVISIBLE);
				animating = false;
			}
		}
	}

	// ////// LAYOUT ///////

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int left = 0;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			int childW = v.getMeasuredWidth();
			int childH = v.getMeasuredHeight();
			LayoutParams params = v.getLayoutParams();
			v.layout(left, 0, left + childW, childH);
			left += childW;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			LayoutParams params = v.getLayoutParams();
			int wSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			v.measure(wSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are ignored while an animation runs. The method always returns true, so the
		// layout receives the whole gesture.
		if (scroller.isFinished()) {

			float currentX = event.getX();
			event.getY();

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				touchStartX = lastTouchX = (int) currentX;
				break;

			case MotionEvent.ACTION_MOVE: {

				if (scroller.isFinished() && lastTouchX != Integer.MIN_VALUE) {

					int newX = (int) (lastTouchX - currentX) + getScrollX();
					// Dragging right of the starting position is clamped at scroll 0.
					scrollTo(newX < 0 ? 0 : newX, 0);
					lastTouchX = (int) currentX;
				}

			}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				if (scroller.isFinished() && lastTouchX != Integer.MIN_VALUE) {

					lastTouchX = Integer.MIN_VALUE;
					int dx = (int) (currentX - touchStartX);

					// At density 2 the threshold is 120 px, so a 150 px leftward drag dismisses.
					if (dx < -60 * AppSettings.density)
						slideOut(endAction);
					else {
						final int current = getScrollX();
						dx = -current;

						if (dx != 0) {
							animating = false;
							scroller.startScroll(current, 0, dx, 0);
							invalidate();
						}
					}

					invalidate();
				}

				break;
			}
		}

		return true;
	}
}
