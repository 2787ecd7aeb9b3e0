/*
 * Calls animateScrollBy with the current horizontal scroll and its distance to the popup anchor
 * position. For example, a scroll of 40 and an anchor of 100 pass 40 and 60.
 */
package com.selrara.fiinote.editor;

final class PostRunnable implements Runnable {

	final SpanClickListener click;

	PostRunnable(SpanClickListener click) {
		this.click = click;
	}

	@Override
	public final void run() {
		click.note.dataCache.animateScrollBy(click.note.dataCache.getScrollX(), click.note.popupController.anchorPosition - click.note.dataCache.getScrollX());
	}
}
