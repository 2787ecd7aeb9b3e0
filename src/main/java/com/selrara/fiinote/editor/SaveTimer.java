package com.selrara.fiinote.editor;

import android.content.Context;
import android.os.Handler;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Saves the note a while after the last change: each schedule pushes the save back, so a burst of
 * edits saves once. Off while the autoSave setting is off.
 */
public final class SaveTimer implements Runnable {
	private static final long DELAY = 3000L;

	private final FiiNoteBase host;
	private final Handler handler = new Handler();
	private boolean pending;

	public SaveTimer(FiiNoteBase host) {
		this.host = host;
	}

	public final void schedule() {
		if (!AppSettings.get((Context) null).autoSave)
			return;
		handler.removeCallbacks(this);
		handler.postDelayed(this, DELAY);
		pending = true;
	}

	public final boolean isPending() {
		return pending;
	}

	public final void cancel() {
		handler.removeCallbacks(this);
		pending = false;
	}

	@Override
	public final void run() {
		pending = false;
		host.changeTracker.autoSave();
	}
}
