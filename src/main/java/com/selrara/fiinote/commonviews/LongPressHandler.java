/*
 * Acts on the delayed message that MenuTouchListener posts on touch-down. It sets longPressed so
 * that listener ignores the rest of the gesture, then unpresses the view carried in msg.obj and
 * calls menu.c().
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

final class LongPressHandler extends Handler {

	final MenuTouchListener touchListener;

	LongPressHandler(MenuTouchListener touchListener) {
		super();
		this.touchListener = touchListener;
	}

	@Override
	public final void handleMessage(Message msg) {

		try {
			touchListener.longPressed = true;
			if (touchListener.menu.j != null) 
				touchListener.menu.k.setVisibility(View.GONE);
			
			// A failed flush is only logged and does not stop the rest of the long-press handling.
			try {
				com.selrara.fiinote.storage.AppSettings.flush();
			} catch (Exception e) {
				Log.w("LongPressHandler", "Settings flush failed", e);
			}
			View touchedView = (View) msg.obj;
			touchedView.setPressed(false);
			touchListener.menu.c();
		} catch (Exception e) {
			Log.w("LongPressHandler", "Long press handling failed", e);
		}

	}

};
