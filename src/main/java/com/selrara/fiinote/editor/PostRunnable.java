package com.selrara.fiinote.editor;

/**
 * Animates the scroller to the popup's anchor position with offset 0.
 */
final class PostRunnable implements Runnable {

	final SpanClickListener click;

	PostRunnable(SpanClickListener click) {
		this.click = click;
	}

	@Override
	public final void run() {
		click.note.dataCache.animateTo(click.note.popupController.anchorPosition, 0.0F, true);
	}
}
