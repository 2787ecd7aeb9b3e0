package com.selrara.fiinote.util;

/**
 * The pending input of a screen. The screen's callback does the work; the screen and
 * ScrollFrameLayout drive it when the page changes, the screen pauses or a side panel opens.
 */
public final class InputState {
	public interface Callback {
		void stop();

		void clear();

		void refresh(boolean full, boolean redraw);
	}

	private final Callback callback;

	public InputState(Callback callback) {
		this.callback = callback;
	}

	/** Stops input that is running. */
	public final void stop() {
		callback.stop();
	}

	/** Drops what was gathered. */
	public final void clear() {
		callback.clear();
	}

	/** Starts over; both flags are passed on to the callback. */
	public final void refresh(boolean full, boolean redraw) {
		callback.refresh(full, redraw);
	}
}
