package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;

/**
 * Message 2 of LongPressHandler: the finger stayed down for the whole delay, so the press becomes
 * a long press. The release then skips its click and hands the gesture to the long-press action.
 */
final class LongPressMessageHandler extends Handler {
	final LongPressHandler owner;

	LongPressMessageHandler(LongPressHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 2 && !owner.host.isFinishing()) {
			// In selection mode a finger that scrolls (not selecting) picks up the element it
			// holds: selectAt selects it alone and starts its drag, which turns selecting on.
			if (owner.host.getMode() == 4 && owner.editor.selectionHandler != null && !owner.editor.pendingSelect) {
				owner.editor.selectionHandler.selectAt(msg.arg1, msg.arg2);
				if (owner.editor.pendingSelect)
					return;
			}
			owner.longPressed = true;
			owner.editor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
	}
}
