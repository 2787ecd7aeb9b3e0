/*
 * Lays the children out side by side at the pager's inner size and scrolls between them. A drag
 * moves the scroll directly, kept between the first and last page. On release a page is chosen,
 * and a Scroller animates there, advanced by computeScroll each frame. currentPage is set when a
 * move starts, so during the animation it names the destination.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages of the home screen side by side, each as wide as the pager. A swipe or setCurrentPage
 * moves between them; the listener hears the scroll offset, the scroll state (0 when it comes to
 * rest) and each page change.
 */
public class HomePager extends ViewGroup {

	public interface OnPageChangeListener {
		void a(int position, float offset);

		void a(int state);

		void a();
	}

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private OnPageChangeListener listener;
	private int currentPage;
	private float downX;
	private float lastX;
	private boolean dragging;

	public HomePager(Context context) {
		this(context, null);
	}

	public HomePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledPagingTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public final void setPageListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Moves to page; smooth scrolls there, otherwise it jumps.
	 */
	public final void setCurrentPage(int page, boolean smooth) {
		// Clamps to the existing pages; with no children the min gives -1 and the max lifts it to
		// 0. Example: page 5 with 3 children becomes 2.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		boolean changed = page != currentPage;
		currentPage = page;
		int target = page * getWidth();
		// A smooth move needs a measured width; before layout the pager jumps, and onLayout
		// scrolls to currentPage once it has a size.
		if (smooth && getWidth() > 0) {
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
			invalidate();
		} else {
			// Stops a running animation so it cannot pull the scroll away from the jump target.
			scroller.abortAnimation();
			scrollTo(target, 0);
			if (listener != null)
				listener.a(0);
		}
		// a() is called after currentPage is updated, so the listener reads the new page.
		if (changed && listener != null)
			listener.a();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i starts i widths to the right, the same step that setCurrentPage scrolls by.
			int left = i * width + getPaddingLeft();
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		// After a size or position change, the scroll is reset so currentPage stays in view at the
		// new width.
		if (changed)
			scrollTo(currentPage * width, 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (listener != null && getWidth() > 0)
				listener.a(getScrollX() / getWidth(), (float) (getScrollX() % getWidth()) / getWidth());
			postInvalidate();
		} else if (!dragging && listener != null && scroller.isFinished() && getScrollX() == currentPage * getWidth() && getWidth() > 0) {
			listener.a(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			// A touch that lands while a scroll still runs is taken by the pager from the start,
			// and its onTouchEvent stops the animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel past the paging touch slop turns the gesture into a swipe.
			if (Math.abs(event.getX() - downX) > touchSlop)
				dragging = true;
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no pages or no width there is nothing to page, and the divisions below would be by
		// zero.
		if (getChildCount() == 0 || getWidth() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE: {
			dragging = true;
			int max = (getChildCount() - 1) * getWidth();
			// Follows the finger by its change since the last event, clamped to the pages.
			// Example: width 400 with 3 pages caps it at 800.
			int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX()));
			lastX = event.getX();
			scrollTo(x, 0);
			if (listener != null)
				listener.a(x / getWidth(), (float) (x % getWidth()) / getWidth());
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			dragging = false;
			// Measured in pixels per second. The tracker is recycled because the next gesture
			// obtains a new one.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A fling moves one page in its direction; a slow release settles on the nearer page.
			int page = (getScrollX() + getWidth() / 2) / getWidth();
			// Example: width 400 and scroll 450 give (450 + 200) / 400 = page 1; a left fling from
			// page 1 then makes it 2. If the drag already crossed half a page, the fling adds
			// nothing.
			if (velocity < -minFlingVelocity && page == currentPage)
				page++;
			else if (velocity > minFlingVelocity && page == currentPage)
				page--;
			// setCurrentPage clamps a step past either end and starts the 300 ms scroll.
			setCurrentPage(page, true);
			return true;
		}
		}
		// Other actions, such as a second pointer going down, are not consumed.
		return false;
	}
}
