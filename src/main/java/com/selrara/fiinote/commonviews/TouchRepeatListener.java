/*
 * Turns a press into a tap action plus auto-repeat. ACTION_DOWN marks the view pressed, may show a
 * tooltip, and may schedule the first repeat after 400 ms. TouchRepeatHandler repeats the action
 * while the finger stays down, and ACTION_UP runs the action once only if no repeat happened.
 * Moving outside the view, or a cancel, stops the repeat and clears the pressed state.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.storage.ThemePaints;

public final class TouchRepeatListener implements View.OnTouchListener
{
	private final Handler repeatHandler = new TouchRepeatHandler(this);
	
	final TouchRepeatAction action;
	final TouchRepeatTarget target;
	/**
	 * Set by the handler on the first repeat, telling ACTION_UP that the action has already run.
	 */
	boolean clicked;
	/**
	 * True once the finger has left the view; later UP and CANCEL events then do nothing until the
	 * next DOWN.
	 */
	private boolean moved;
	private final boolean repeating;
	private final View anchor;
	private final View pressView;
	private final ToastPopup listener;
	private final String text;
	final boolean instant;
	
	/**
	 * Bare variant: no tooltip, and it repeats at the 10 ms interval.
	 */
	public TouchRepeatListener(TouchRepeatAction action)
	{
		this.action = action;
		target = null;
		listener = null;
		text = null;
		anchor = null;
		pressView = null;
		repeating = true;
		instant = true;
	}

	/**
	 * Tooltip variant: shows text above pressView and repeats at 80 ms, but only when repeating is
	 * true.
	 */
	public TouchRepeatListener(TouchRepeatAction action, View anchor, View pressView, ToastPopup listener, String text, boolean repeating)
	{
		this.action = action;
		target = null;
		this.listener = listener;
		this.text = text;
		this.anchor = anchor;
		this.pressView = pressView;
		this.repeating = repeating;
		instant = false;
	}
	
	public final boolean onTouch(View arg0, MotionEvent arg1)
	{
		switch(arg1.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			moved = false;
			if(listener != null)
			{
				// A default colour other than black selects the
				// dark tooltip style.
				boolean reverse = ThemePaints.defaultColor != Color.BLACK;
				
				listener.setDarkStyle(reverse);
				int[] loc = new int[2];
				// Tooltip x is the horizontal centre of pressView in window coordinates; y is its
				// top edge.
				pressView.getLocationInWindow(loc);
				listener.showAt(anchor, text, loc[0] + pressView.getWidth()/2, loc[1], 0, 0.0f);
			}
			clicked = false;
			arg0.setPressed(true);
			// With repeating false and no target, no message is sent, so clicked stays false and
			// UP performs a single tap.
			if(repeating || target != null)
				repeatHandler.sendMessageDelayed(repeatHandler.obtainMessage(2, arg0), 400);
			break;

		case MotionEvent.ACTION_MOVE:
			// Leaving the view cancels the press until the next ACTION_DOWN
			if(!moved && (arg1.getX()<0 || arg1.getY()<0 || arg1.getX()>arg0.getWidth() || arg1.getY()>arg0.getHeight()))
			{
				if(listener != null)
					listener.dismissWithFade();
				repeatHandler.removeMessages(2);
				arg0.setPressed(false);
				moved = true;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if(!moved)
			{
				if(listener != null)
					listener.dismissWithFade();
				repeatHandler.removeMessages(2);
				arg0.setPressed(false);
				if(!clicked)
					action.perform();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if(!moved)
			{
				if(listener != null)
					listener.dismissWithFade();
				repeatHandler.removeMessages(2);
				arg0.setPressed(false);
			}
			break;
		}
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}


}
