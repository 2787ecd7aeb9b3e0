/*
 * Base LinearLayout for rows of ImageView choices that can be picked by tapping or by dragging
 * along the row. The child under the finger, tested at the row's vertical middle, goes to
 * selectChild, which subclasses implement with the ColorPicker given through setListener at hand.
 * It keeps the touch stream from ancestors at once when its parent is no taller than the
 * grandparent, and otherwise only after a mostly horizontal drag of over 10 dp. A mostly vertical
 * drag cancels the gesture, and while pressed a translucent frame is drawn.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

public abstract class TouchContainer extends LinearLayout
{
	private Rect hitRect=new Rect();
	private int downX,downY;
	private boolean cancelled, horizontal;
	
	protected abstract void selectChild(ImageView view);
	
	public TouchContainer(Context context, AttributeSet atts)
	{
		super(context,atts);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	
	protected ColorPicker listener;
	
	public final void setListener(ColorPicker listener)
	{
		this.listener=listener;
	}

	@Override
	public void onDraw(Canvas c)
	{
		if (isPressed())
		{
			// Mutates the shared edge paint's color before each draw; the frame is inset half a
			// density unit from every edge.
			ThemePaints.edgePaint.setColor(0x9a33b5e5);
			c.drawRect(AppSettings.density/2, AppSettings.density/2, getWidth()-AppSettings.density/2,getHeight()-AppSettings.density/2, ThemePaints.edgePaint);
		}
	}
	
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled row still consumes the event, so nothing behind it reacts, but no child is
		// selected.
		if(!isEnabled())
			return true;

		final int action=event.getAction();
		final int childcount=getChildCount();
		final int x=(int)event.getX();
		final int y=(int)event.getY();

		if (action==MotionEvent.ACTION_DOWN)
		{
			setPressed(true);
			downX=x;
			downY=y;
			cancelled=false;
			// A parent no taller than its own parent makes the gesture horizontal at once, so
			// ancestors are told not to intercept.
			horizontal=((View)getParent()).getHeight()<=((View)getParent().getParent()).getHeight();
			if (horizontal) getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		else if (cancelled)
			return false;
		else if (action==MotionEvent.ACTION_MOVE)
		{
			// The first clear move past 10 density units decides direction: mostly sideways claims
			// the gesture, mostly vertical cancels it, and later events return false.
			if (!horizontal && !cancelled && Math.abs(x-downX)>Math.abs(y-downY) && Math.abs(x-downX)>AppSettings.density*10)
			{
				horizontal=true;
				getParent().requestDisallowInterceptTouchEvent(true);				
			}
			else if (!horizontal && !cancelled && Math.abs(x-downX)<Math.abs(y-downY) && Math.abs(y-downY)>AppSettings.density*10)
			{
				cancelled=true;
				setPressed(false);
				return true;
			}
			if (!horizontal) return true;
		}

		if (action!=MotionEvent.ACTION_CANCEL)
		{
			if (action==MotionEvent.ACTION_UP)
				setPressed(false);
			
			for (int i=0; i<childcount;i++)
			{
				ImageView view=(ImageView)getChildAt(i);
				view.getHitRect(hitRect);
				// Only x is tested against each child; y is fixed at the row's middle, so a finger
				// drifting up or down still selects.
				int h=getHeight()>>1;
				if (hitRect.contains(x,h))
				{
					selectChild(view);
					break;
				}
			}
			return true;			
		}
		else
			setPressed(false);
		return true;
	}
	
	@Override
	public void setPressed(boolean v)
	{
		super.setPressed(v);
		invalidate();
	}
}
