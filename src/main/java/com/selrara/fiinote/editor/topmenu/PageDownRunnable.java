/*
 * Scrolls the MenuScrollView by one page, calling pageScroll with direction 66 when run.
 */
package com.selrara.fiinote.editor.topmenu;

final class PageDownRunnable implements Runnable {
	final MenuScrollView scrollView;

	PageDownRunnable(MenuScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.pageScroll(66);
	}
}
