/*
 * Gives views press feedback and a click on release. On the title bar, while pickTitleRes is 0,
 * holding for 520 ms lets PressHandler fire a long press. After that, longPressFired makes this
 * listener ignore the rest of the gesture, so no click follows. Every event is consumed.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

final class PressTouchListener implements View.OnTouchListener {

    private int downY;
    boolean longPressFired;

    final BrowserActivity activity;
    private final Handler handler;

    public PressTouchListener(BrowserActivity activity) {
        this.activity = activity;
        handler = new PressHandler(this);
    }

    @Override
    final public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        final int y = (int) event.getY();
        final int x = (int) event.getX();

        if (action == MotionEvent.ACTION_DOWN) {
            downY = 0;
        	longPressFired = false;

            // Drops a long press still pending from an earlier gesture.
            handler.removeMessages(0x02);

            downY = y;

            if (activity.pickTitleRes == 0 && v == activity.titleBar) {
                Message msg = handler.obtainMessage(0x02, v);
            	handler.sendMessageDelayed(msg, 520);
            }

            v.setPressed(true);
        }

        if (!longPressFired) {
        	// Leaving the view's bounds cancels the long press and unpresses the view, so the
        	// later ACTION_UP does not click.
        	if (action == MotionEvent.ACTION_MOVE && (x < 0 || y < 0 || x > v.getWidth() || y > v.getHeight())) {
                handler.removeMessages(0x02);
        		v.setPressed(false);
        	} else if (action == MotionEvent.ACTION_UP) {
        		handler.removeMessages(0x02);
            	if (v.isPressed()) {
                	activity.onButtonClick(v);
                    v.setPressed(false);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                handler.removeMessages(0x02);
                v.setPressed(false);
            }
        }

        return true;
    }
}
