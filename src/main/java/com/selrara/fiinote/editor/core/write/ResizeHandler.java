package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 snaps the write panel to the height of its stored line height once a drag left it
 * between the hide threshold and the base height.
 */
final class ResizeHandler extends Handler {
	final DragHandleTouchListener owner;

	ResizeHandler(DragHandleTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && owner.host.isShowing()) {
			owner.applyLayout();
			owner.activity.editor.invalidate();
		}
	}
}
