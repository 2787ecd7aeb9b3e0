/*
 * Turns touches on a menu button into a tap, a drag or a long press. A down event presses the view
 * and posts a message to LongPressHandler 480 ms later; once that handler sets longPressed, the
 * remaining events are ignored. An up either finishes a drag or, for a tap, passes the click to
 * menu.l or calls menu.c().
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener {

	private final Handler longPressHandler;
	boolean longPressed;
	final FloatingActionsMenu menu;
	private boolean moved;

	MenuTouchListener(FloatingActionsMenu menu) {
		this.menu = menu;
		longPressHandler = new LongPressHandler(this);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent me) {
		int action = me.getAction();
		int top = (int) me.getY();
		int left = (int) me.getX();

		// Clearing both flags and any pending message makes each gesture start fresh, even if an
		// earlier one never got an up event.
		if (action == MotionEvent.ACTION_DOWN) {
			moved = false;
			longPressed = false;
			longPressHandler.removeMessages(0);
			view.setPressed(true);
			
		    if (menu.j != null && !menu.f) {
		    	menu.b(true);
				if(com.selrara.fiinote.storage.AppSettings.getInstance((Context) null).showLongPressHint)
					menu.k.setVisibility(View.VISIBLE);
			}
		    
    		longPressHandler.sendMessageDelayed(longPressHandler.obtainMessage(0, view), 480);
    		
		}
		
		// Leaving the view at the top, with menu.j set and menu.f unset, counts as a drag: the
		// timer stops and moved is set. Leaving by any other side, or a cancel, unpresses the
		// view.
		if (!longPressed && (action == MotionEvent.ACTION_CANCEL || ((action == MotionEvent.ACTION_MOVE && !moved && (left < 0 || top < 0 || left > view.getWidth() || top > view.getHeight()))))) {
			if (view.isPressed()) {
				if (!menu.f && menu.j != null) {
					if(action == MotionEvent.ACTION_MOVE) {
						if(top < 0) {
							longPressHandler.removeMessages(0);

							moved = true;
							menu.k.setVisibility(View.VISIBLE);
							return true;
						}
					}
					menu.b(false);
					menu.k.setVisibility(View.GONE);
				}
				longPressHandler.removeMessages(0);
				view.setPressed(false);
			}
		} else if (!longPressed && action == MotionEvent.ACTION_UP) {

			// A finished drag hides menu.k, flushes settings and calls menu.c() instead of
			// treating the up as a click.
			if(moved) {
				
				try {
				
				if(menu.j != null) 
					menu.k.setVisibility(View.GONE);
				
				com.selrara.fiinote.storage.AppSettings.flush();
				view.setPressed(false);
				 
					menu.c();
				
				return true;
				
				} catch(Exception ie) {}
			}
			
			 if(!menu.f && menu.j != null) {
			     menu.b(false);
			     menu.k.setVisibility(View.GONE);
			 }
			
			
			longPressHandler.removeMessages(0);

			// Only a view that is still pressed counts as a tap; one already unpressed by a cancel
			// or an exit does nothing here.
			if (view.isPressed()) {
				view.setPressed(false);

				if (!menu.f && menu.l != null) {
					menu.l.onClick(view);
				} else {
					
					menu.c();
				}
			}
			
		}
		return true;
	}

};
