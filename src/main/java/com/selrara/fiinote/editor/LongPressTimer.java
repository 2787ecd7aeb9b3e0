package com.selrara.fiinote.editor;

import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * A finger held still on the page: the host starts it on the down, a move past 10 dp, a second
 * finger or the release (which the page view also reports through cancel) stops it, and when it
 * runs out the page gives the long-press feedback.
 */
public final class LongPressTimer implements Runnable {
	private final InputHost host;
	private final Handler handler = new Handler();
	private float downX, downY;

	public LongPressTimer(InputHost host) {
		this.host = host;
	}

	public final void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
			handler.removeCallbacks(this);
			handler.postDelayed(this, ViewConfiguration.getLongPressTimeout());
		} else if (event.getAction() != MotionEvent.ACTION_MOVE || Math.abs(event.getRawX() - downX) > 10 * AppSettings.density
				|| Math.abs(event.getRawY() - downY) > 10 * AppSettings.density) {
			cancel();
		}
	}

	public final void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		if (host.getEditor() != null)
			host.getEditor().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}
}
