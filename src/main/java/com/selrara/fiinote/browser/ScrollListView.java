/*
 * Adds horizontal swipe handling to the drag-sort list. dispatchTouchEvent decides per gesture
 * whether it is a vertical scroll, passed on to the list, or a horizontal drag: a rightward drag
 * slides the categories pane in and a leftward one scrolls the activity's scroll layout, moving on
 * to the right menu past 60dp. The velocity tracker, scroll layout and categories pane all live on
 * the activity, and the tracker is recycled on each up or cancel.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.commonviews.DragSortListView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public class ScrollListView extends DragSortListView
{
	private final BrowserActivity activity;
	private int downX;
	private int downY;
	/**
	 * True on each down and set false once the drag is judged horizontal; it never returns to true
	 * within that gesture.
	 */
	private boolean verticalScroll;
	/**
	 * Set once a drag passes the slop vertically, which blocks any later switch to horizontal.
	 */
	private boolean scrollLocked;
	/**
	 * Cleared by stopTracking so the rest of the gesture goes straight to the list.
	 */
	private boolean touchActive;
	public final void stopTracking()
	{
		touchActive=false;
	}
	public ScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity=(BrowserActivity)context;
	}
	private boolean revealing;
	private int pointerId;
	/**
	 * Integer.MIN_VALUE means no drag is being followed; while tracking, events in that state are
	 * swallowed.
	 */
	private int lastX=Integer.MIN_VALUE;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		final int action=ev.getAction();
		if(activity.velocityTracker==null)
			activity.velocityTracker=VelocityTracker.obtain();
		// The tracker is fed coordinates shifted by the layout's horizontal scroll, and the shift
		// is undone before the event goes on.
		ev.offsetLocation(-activity.scrollLayout.getScrollX(), 0);
		activity.velocityTracker.addMovement(ev);
		ev.offsetLocation(activity.scrollLayout.getScrollX(), 0);
		try
		{
			// Raw screen coordinates stay stable while the scroll layout moves this view during
			// the drag.
			final int x=(int)ev.getRawX();
			final int y=(int)ev.getRawY();
			if(action==MotionEvent.ACTION_DOWN)
			{
				activity.scrollLayout.showPanel(0, false, false, null);
				lastX=x;
				downX=x;
				downY=y;
				verticalScroll=true;
				scrollLocked=false;
				touchActive=true;
				revealing=false;
				pointerId=MotionEventCompat.getPointerId(ev, 0);
				return super.dispatchTouchEvent(ev);
			}
			else if(!touchActive)
				return super.dispatchTouchEvent(ev);
			else if(lastX==Integer.MIN_VALUE)
			{
				return true;
			}
			if(action==MotionEvent.ACTION_MOVE)
			{
				// A drag turns horizontal only when the x movement exceeds touchSlop and is at
				// least twice the y movement; e.g. with slop 16, 40 right and 15 down switches (20
				// >= 15), while 40 right and 25 down stays vertical.
				if((
					!scrollLocked
					&& verticalScroll
					&& Math.abs(x-downX)>activity.touchSlop
					&& Math.abs(x-downX)*0.50f>=Math.abs(y-downY)))
				{
					verticalScroll=false;
				}
				if(verticalScroll)
				{
					// The mirror test locks the gesture as vertical once y passes the slop and
					// exceeds half the x distance.
					if(!scrollLocked && Math.abs(y-downY)>activity.touchSlop && Math.abs(x-downX)*0.50f<Math.abs(y-downY))
					{
						scrollLocked=true;
					}
					return super.dispatchTouchEvent(ev);
				}
				else if(x-downX>0)
				{
					activity.scrollLayout.stopScroll();
					if(!revealing)
					{
						revealing=true;
						// The pane is shown only on the first rightward move of a gesture,
						// together with its search frame, which serves as a darkening backdrop.
						activity.categories.show(activity.folderPath,true);
						activity.categories.searchFrame.setVisibility(View.VISIBLE);
					}
					// The drag distance is capped at the pane width, the pane's scroll offset is
					// width minus that distance, and the backdrop alpha grows with it, e.g. half
					// the width gives alpha 72 of 144.
					int m=x-downX;
					if(m>activity.categories.slidingPane.getWidth())
						m=activity.categories.slidingPane.getWidth();
					activity.categories.slidingPane.scrollTo(activity.categories.slidingPane.getWidth()-m, 0);
					activity.categories.searchFrame.setBackgroundColor(FileUtils.withAlpha((int)(144*(m/(float)activity.categories.slidingPane.getWidth())),Color.BLACK));
				}
				else
				{
					// Leftward drags scroll by the change since the last event, so lastX advances
					// each time.
					int m=lastX-x;
					activity.scrollLayout.scrollBy(m,0);
					lastX=x;
				}
				// The list receives a cancel in place of the move so it drops any press or scroll
				// of its own, while the event still counts as consumed.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				return true;
			}
			else if(action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL)
			{
				lastX=Integer.MIN_VALUE;
				if(verticalScroll)
				{
					return super.dispatchTouchEvent(ev);
				}
				else if(x-downX<-60*AppSettings.density)
				{
					// Swiped far enough to the left: scroll the layout out, then continue after a delay
					int scrollX=activity.scrollLayout.getScrollX();
					// The scroll covers the rest of the layout width plus the panel edge and 10dp,
					// e.g. width 1080, scrollX 200, edge 0 and density 3 give 910.
					int distance=(int)(activity.scrollLayout.getWidth()-scrollX+activity.scrollLayout.getPanelEdge()+5*AppSettings.density*2);
					activity.scrollLayout.animateScrollByDuration(scrollX, distance, 250);
					activity.scrollLayout.postDelayed(new NavigateRunnable(activity), 100);
					lastX=Integer.MIN_VALUE;
					return true;
				}
				else if(x<=downX||!revealing)
				{
				}
				else
				{
					VelocityTracker velocityTracker = activity.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000, activity.maxFlingVelocity);
					int xVel=(int)VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
					// The pane stays open if dragged past half its width, or past swipeDistance
					// while moving faster than minFlingVelocity; velocity is in pixels per second
					// and capped at maxFlingVelocity.
					if(x-downX>activity.categories.slidingPane.getWidth()/2||(x-downX>activity.swipeDistance&&xVel>activity.minFlingVelocity))
					{
						revealing=false;
						activity.categories.searchFrame.setVisibility(View.INVISIBLE);
						activity.categories.setVisible(true);
						lastX=Integer.MIN_VALUE;
						return true;
					}
				}
				// Any other end of a horizontal gesture closes a pane that was being revealed and
				// animates the layout back to its panel edge.
				if(revealing)
				{
					revealing=false;
					activity.categories.hide(true);
				}
				int relativeX = activity.scrollLayout.getScrollX();
				int targetX = activity.scrollLayout.getPanelEdge() - relativeX;
				activity.scrollLayout.animateScrollBy(relativeX, targetX);
				return true;
			}
			if(verticalScroll)
			{
				return super.dispatchTouchEvent(ev);
			}
			else 
			{
				return true;
			}
		}
		finally
		{
			// Runs after every return, so the shared tracker is recycled and nulled when a gesture
			// ends, and the next event obtains a fresh one.
			if(action==MotionEvent.ACTION_CANCEL||action==MotionEvent.ACTION_UP)
			{
				if(activity.velocityTracker!=null)
				{
					activity.velocityTracker.recycle();
					activity.velocityTracker=null;
				}
			}
		}
	}
}
