package com.selrara.fiinote.editor;

import android.os.Handler;

import com.selrara.fiinote.wxapi.InputHost;

/**
 * Hides the page's toolbars a while after the last touch once the host turned auto-hide on
 * (InputHost.setAutoHide). A finger on the page holds them: hold brings them back and stops the
 * wait, release starts it again. The host reports them hidden through isToolbarVisible.
 */
public final class ToolbarAutoHide implements Runnable {
	private static final long DELAY = 3000L;

	private final InputHost host;
	private final Handler handler = new Handler();
	public boolean enabled;
	public boolean hidden;

	public ToolbarAutoHide(InputHost host) {
		this.host = host;
	}

	public final void hold() {
		handler.removeCallbacks(this);
		if (hidden) {
			hidden = false;
			host.getEditor().invalidate();
		}
	}

	public final void release() {
		handler.removeCallbacks(this);
		if (enabled)
			handler.postDelayed(this, DELAY);
	}

	@Override
	public final void run() {
		hidden = true;
		if (host.getEditor() != null)
			host.getEditor().invalidate();
	}
}
