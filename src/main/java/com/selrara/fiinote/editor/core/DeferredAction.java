/*
 * Runnable built by ActionCallback.execute that opens its item, cast to MediaElement, in the
 * picture view of the attachment bar's note editor.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.canvas.element.MediaElement;

final class DeferredAction implements Runnable {
    final ActionCallback owner;

    DeferredAction(ActionCallback callback) {
        this.owner = callback;
    }

	@Override
	public final void run() {
        owner.owner.note.editor.picView.openSpan((MediaElement)owner.item);
	}
}
