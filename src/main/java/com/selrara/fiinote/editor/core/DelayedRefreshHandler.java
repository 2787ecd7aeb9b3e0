/*
 * Handler whose messages trigger a deferred refresh of the SpanUtils target; the message content
 * is ignored.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

final class DelayedRefreshHandler extends Handler {
    final SpanUtils owner;

	DelayedRefreshHandler(SpanUtils editor) {
		super();
		owner = editor;
	}

    @Override
    public final void handleMessage(Message msg) {
		if(owner.isActive()) {
			// The refresh runs only while the owner is active and the pending index still equals
			// the current index, so a request for an index that has since changed is dropped.
			if(owner.pendingIndex == owner.currentIndex) {
				owner.refresh(owner.target, owner.pendingIndex, true);
			}
		}
    }
}
