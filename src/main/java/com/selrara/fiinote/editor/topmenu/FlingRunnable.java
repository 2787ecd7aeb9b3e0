package com.selrara.fiinote.editor.topmenu;

/**
 * Scrolls the toolbar by dx in ten steps of step pixels, one frame apart, and lands exactly on
 * startX + dx.
 */
final class FlingRunnable implements Runnable {
	final MenuScrollView scrollView;
	final int startX;
	final float step;
	final int dx;
	private int count;

	FlingRunnable(MenuScrollView scrollView, int startX, float step, int dx) {
		this.scrollView = scrollView;
		this.startX = startX;
		this.step = step;
		this.dx = dx;
	}

	final void start() {
		count = 0;
		scrollView.post(this);
	}

	@Override
	public final void run() {
		count++;
		if (count < 10) {
			scrollView.scrollTo(startX + (int) (step * count), 0);
			scrollView.postDelayed(this, 16);
		} else {
			scrollView.scrollTo(startX + dx, 0);
		}
	}
}
