/*
 * Lays out its children side by side and scrolls horizontally, either to reveal a side panel at
 * the left or right edge or to page content by swiping. The panel is inflated on demand. Each
 * child's LayoutParams.height serves as a horizontal gap before that child. Scroll animations run
 * through the shared Scroller and computeScroll, which also fires a one-shot end action and
 * settles panelState. Touches are first offered to a PanelGestureHandler during interception, a
 * touch beside an open panel asks it to close, and the subclass decides whether previous or next
 * content can be shown.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.InputState;
import com.selrara.fiinote.util.PanelHost;

public abstract class ScrollFrameLayout extends ViewGroup {
	public final Scroller scroller;
	private final PanelGestureHandler gestureHandler;
	/**
	 * Set false on each ACTION_DOWN; when it is true after the gesture handler has seen an event,
	 * this layout takes over the touch stream.
	 */
	boolean gestureActive;
	/**
	 * Marks that the event just passed to the handler during interception must not be passed to it
	 * again in onTouchEvent.
	 */
	private boolean gestureConsumed;
	/**
	 * X where the current drag began; the distance from it at release picks previous, next or snap
	 * back.
	 */
	int startX;
	/**
	 * Run once when a scroll animation nears its end; animateScrollBy and animateScrollByDuration
	 * clear it, so it must be set after the scroll is started.
	 */
	protected Runnable scrollEndAction;
	private View panelView;
	protected final Activity activity;
	private boolean panelOpen = false;
	/**
	 * Side read from AppSettings when a panel is shown, kept so getPanelEdge matches the panel
	 * actually added.
	 */
	private boolean panelOnRight = false;
	/**
	 * Asked before a close; returning false keeps the panel open unless the close is forced.
	 */
	private ViewCallback closeChecker;
	/**
	 * 0 when no panel is shown, -1 while closing until the scroller stops, otherwise the layout id
	 * passed to showPanel.
	 */
	private int panelState;
	protected ColorPicker colorPicker;
	public final ViewCallback scrollListener = new DefaultPanelCallback(this);
	private final ViewCallback colorPickerListener = new ColorPickerCallback(this);

	public ScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		scroller = new Scroller(context);
		gestureHandler = new PanelGestureHandler(this, activity);
		setDrawingCacheEnabled(false);
	}

	// Follows a horizontal drag and, on release, tries the previous or next
	// content depending on the direction, otherwise snaps back.
	static void handleSwipe(ScrollFrameLayout layout, float x, int action) {

		// Drags are ignored while an animation runs. Example at density 2: the threshold is 120
		// px, so releasing 150 px right of startX asks for previous content and snaps back if
		// there is none.
		if (layout.scroller.isFinished()) {

			if (action == MotionEvent.ACTION_DOWN) {

				// A new touch removes any panel and returns to the 5dp rest position before
				// tracking starts.
				layout.showPanel(0, false, false, null);
				layout.startX = layout.lastX = (int) x;

			} else if (layout.lastX != Integer.MIN_VALUE) {

				if (action == MotionEvent.ACTION_MOVE) {

					// Content follows the finger: moving right by 20 px scrolls by -20.
					layout.scrollBy((int) (layout.lastX - x), 0);
					layout.lastX = (int) x;

				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

					// Stops tracking, so later events without a new ACTION_DOWN are ignored.
					layout.lastX = Integer.MIN_VALUE;
					int dx = (int) (x - layout.startX);

					if (dx > 60 * AppSettings.density) {
						if (!layout.canShowPrevious())
							layout.snapBack();
					} else if (dx < -60 * AppSettings.density) {
						if (!layout.canShowNext())
							layout.snapBack();
					} else
						layout.snapBack();

					layout.invalidate();
				}
			}
		}
	}

	/**
	 * True only for an ACTION_DOWN outside an open panel: left of the panel plus a 5dp margin when
	 * it sits on the right, or right of the panel edge when it sits on the left.
	 */
	private boolean isEdgeTouch(MotionEvent event) {

		boolean ret = false;

		if (AppSettings.getInstance(null).panelOnRight) {

			ret = isPanelShown()
					&& event.getAction() == MotionEvent.ACTION_DOWN
					&& event.getX() < getWidth()
							- (int) (panelView.getLayoutParams().width + (5 * AppSettings.density));
		} else {
			ret = isPanelShown() && event.getAction() == MotionEvent.ACTION_DOWN
					&& event.getX() > getPanelEdge();
		}

		return ret;
	}

	/**
	 * Any existing panel is removed first. Id 0 clears the panel and scrolls to the rest position.
	 * With another id, animate slides the panel open from hidden and instant jumps it open. With
	 * neither, the panel stays attached but hidden with panelOpen false. Returns the inflated
	 * view, or null for id 0.
	 */
	public final View showPanel(int id, boolean animate, boolean instant, ViewCallback viewCallback) {

		this.panelState = id;
		this.closeChecker = viewCallback;

		if (panelView != null)
			try {
				removeView(panelView);
			} catch (Exception e) {
			}

		if (id == 0) {

			this.panelState = 0;			
			panelOpen = false;
			panelView = null;
			scrollTo((int) (5 * AppSettings.density), 0);

		} else {

			// The host activity's input state is stopped and cleared before a panel appears.
			if (activity instanceof PanelHost) {
				InputState state = ((PanelHost) activity).getInputState();
				state.stop();
				state.clear();
				state.refresh(false, true);
			}

			panelOnRight = AppSettings.getInstance(null).panelOnRight;
			panelView = LayoutInflater.from(activity).inflate(id, this, false);
			ViewInflater.applyScaling(panelView, id);

			LayoutParams params = panelView.getLayoutParams();

			// A right panel is appended after the content with a -10dp gap so it overlaps the
			// content's end; a left panel goes first with no gap.
			if (panelOnRight) {
				params.height = (int) (-10 * AppSettings.density);
				addView(panelView, getChildCount(), params);
			} else {
				params.height = 0;
				addView(panelView, 0);
			}

			if (animate) {

				// Starts from the hidden position. Example for a left panel 200 px wide at density
				// 2: the edge is 210, and scrolling by -210 ends at 0 with the panel fully shown.
				resetPanel();

				if (panelOnRight) {
					// A right panel slides from 5dp to its width plus 10dp.
					animateScrollBy(
							(int) (5 * AppSettings.density),
							(int) (panelView.getLayoutParams().width + 5 * AppSettings.density));
				} else {
					int edge = getPanelEdge();
					animateScrollBy(edge, -edge);
				}

				panelOpen = true;

				if (activity instanceof FiiNoteBase)
					((FiiNoteBase) activity).showControls(false);

			} else if (instant) {

				if (panelOnRight)
					scrollTo(
							(int) (5 * AppSettings.density)
									+ (int) (panelView.getLayoutParams().width + 5 * AppSettings.density),
							0);
				else
					scrollTo(0, 0);

				panelOpen = true;

				if (activity instanceof FiiNoteBase)
					((FiiNoteBase) activity).showControls(false);

			} else {
				resetPanel();
				panelOpen = false;
			}
		}

		return panelView;
	}

	public final ColorPicker showColorPicker(int drawableId, int penType, int strokeWidth) {

		// Opens animated, since instant is ignored when animate is true, and makes the color
		// picker listener the close checker.
		View panelView = showPanel(R.layout.panel_color_picker, true, true, colorPickerListener);
		colorPicker = new ColorPicker(panelView, activity, drawableId, penType, strokeWidth);
		return colorPicker;
	}

	protected abstract void onPanelSwitched();

	/**
	 * Animates from the current scroll to the fully open position over the given duration: width
	 * plus 10dp for a right panel, 0 for a left one. It then marks the panel open.
	 */
	public final void animateClose(int duration) {
		int currentX = getScrollX();
		if (AppSettings.getInstance(null).panelOnRight) {
			animateScrollByDuration(
					currentX,
					(int) (panelView.getLayoutParams().width + 5 * AppSettings.density * 2 - currentX),
					duration);
		} else
			animateScrollByDuration(currentX, -currentX, duration);
		panelOpen = true;

		if (activity instanceof FiiNoteBase)
			((FiiNoteBase) activity).showControls(false);

	}

	public final void animateScrollBy(int currentX, int dx) {
		scrollEndAction = null;
		scroller.startScroll(currentX, 0, dx, 0);
		invalidate();
	}

	public final void setScrollEndAction(Runnable runnable) {
		scrollEndAction = runnable;
	}

	/**
	 * The close checker is called whenever it is set, even when force is true. Closing animates to
	 * getPanelEdge and leaves panelState at -1 until computeScroll sees the animation finish. With
	 * no panel shown, a scroll away from the edge is corrected at once.
	 */
	public final void togglePanel(boolean force) {

		if (isPanelShown()) {

			if (closeChecker == null || closeChecker.onAction(panelView, force) || force) {

				int currentX = getScrollX();
				animateScrollBy(currentX, getPanelEdge() - currentX);
				panelState = -1;
				panelOpen = false;
			}

		} else {

			int currentX = getScrollX();

			if (getPanelEdge() != currentX) {

				panelState = -1;
				resetPanel();

			} else
				panelState = 0;
		}
	}

	public final void animateScrollByDuration(int currentX, int dx, int duration) {
		scrollEndAction = null;
		scroller.startScroll(currentX, 0, dx, 0, duration);
		invalidate();
	}

	protected abstract boolean hasPanelContent();

	protected abstract boolean canShowPrevious();

	@Override
	public void computeScroll() {

		super.computeScroll();

		// The end action fires as soon as the scroll is within 10dp of its target, before the
		// animation stops, and only once because it is then cleared.
		if(scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			if (scrollEndAction != null)
				if (Math.abs(scroller.getFinalX() - scroller.getCurrX()) < (10 * AppSettings.density)) {
					scrollEndAction.run();
					scrollEndAction = null;
				}
			postInvalidate();
		} else {

			// Once the scroller has finished, a closing state settles to 0 and any end action
			// still pending runs now.
			if (panelState == -1)
				panelState = 0;

			if (scrollEndAction != null) {
				scrollEndAction.run();
				scrollEndAction = null;
			}
		}
	}

	protected abstract boolean canShowNext();

	/**
	 * Animates back to the 5dp rest position; returns false when it is already there and nothing
	 * moves.
	 */
	public final boolean snapBack() {
		final int currentX = getScrollX();
		int dx = (int) (-currentX + (5 * AppSettings.density));

		if (dx != 0) {
			animateScrollBy(currentX, dx);
			return true;
		}

		return false;
	}

	public final int getPanelState() {
		return panelState;
	}

	public final void stopScroll() {
		scrollEndAction = null;
		scroller.abortAnimation();
	}

	public final boolean isPanelShown() {
		return panelView != null && panelOpen;
	}

	public final void resetPanel() {
		stopScroll();
		scrollTo(getPanelEdge(), 0);
	}

	/**
	 * Scroll offset at which the panel is hidden: panel width plus 5dp for a left panel, and 5dp
	 * for a right panel or when there is no panel.
	 */
	public final int getPanelEdge() {
		return panelView != null && !panelOnRight ? (int) (panelView.getLayoutParams().width + (5 * AppSettings.density))
				: (int) (5 * AppSettings.density);
	}

	public final int getPanelWidth() {
		return panelView == null ? 0 : panelView.getLayoutParams().width;
	}

	/**
	 * Last finger x during a drag; Integer.MIN_VALUE when no drag is tracked.
	 */
	int lastX = Integer.MIN_VALUE;

	public final void closePanel() {
		togglePanel(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			float eventX = event.getX();

			// A down event exactly on the left or right border is moved 1 px inside.
			if (eventX == 0)
				event.setLocation(1, event.getY());
			else if (eventX == getWidth())
				event.setLocation(getWidth() - 1, event.getY());

			gestureActive = false;
		}

		// Edge touches are always intercepted so onTouchEvent can close the panel. Other events go
		// to the gesture handler, and the stream is taken over only once the handler has marked a
		// gesture active.
		if (!isEdgeTouch(event)) {
			gestureHandler.handleTouch(event);

			if (gestureActive)
				gestureConsumed = true;
			else
				return super.onInterceptTouchEvent(event);
		}

		return true;
	}

	// ////// LAYOUT ///////

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Children are placed left to right, each shifted by its LayoutParams.height. Example: a
		// left panel 200 px wide with gap 0 occupies 0 to 200, and the content starts at 200.
		int left = 0;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			int childW = v.getMeasuredWidth();
			int childH = v.getMeasuredHeight();
			LayoutParams params = v.getLayoutParams();
			left += params.height;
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
			// A child with a positive width gets exactly that width; match_parent, wrap_content or
			// zero widths get this layout's full width. Height is always the full height.
			int wSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			v.measure(wSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every event is consumed while an animation runs. An edge touch requests a non-forced
		// close. For an active gesture, the first event was already handled during interception
		// and is skipped once.
		if (scroller.isFinished()) {

			if (isEdgeTouch(event))
				togglePanel(false);
			else {

				if (gestureActive)
					if (gestureConsumed)
						gestureConsumed = false;
					else
						gestureHandler.handleTouch(event);

				return super.onTouchEvent(event);
			}
		}

		return true;
	}
}
