package com.selrara.fiinote.editor;

import android.content.Context;
import android.os.Handler;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Saves the shown note every AppSettings.intervalMillis while the editor is in front; 0 (the
 * panel's Default) and the panel's last row, Never (25 minutes), mean no timed saves. It runs from start or resume until pause, and refresh takes a changed interval.
 */
public final class SessionTimer implements Runnable {
	private final FiiNoteBase host;
	private final Handler handler = new Handler();

	public SessionTimer(FiiNoteBase host) {
		this.host = host;
	}

	public final void start() {
		resume();
	}

	public final void resume() {
		handler.removeCallbacks(this);
		int interval = AppSettings.get((Context) null).intervalMillis;
		if (interval > 0 && interval < 25 * 60 * 1000)
			handler.postDelayed(this, interval);
	}

	public final void pause() {
		handler.removeCallbacks(this);
	}

	public final void refresh() {
		resume();
	}

	@Override
	public final void run() {
		host.saveNote();
		resume();
	}
}
