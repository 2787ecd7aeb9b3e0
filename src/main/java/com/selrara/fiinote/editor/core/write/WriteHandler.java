package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Message 1 commits the handwriting written so far, once no new stroke began within the commit
 * delay: the ink goes to the gesture detector as glyph spans and the path stays shown until the
 * text is laid out again. Write mode 3 writes in the upper half of a split screen.
 */
final class WriteHandler extends Handler {
	final SelectionTouchHandler owner;

	WriteHandler(SelectionTouchHandler owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.refreshPopup(AppSettings.getSettings((Context) null).writeMode == 3, true);
			owner.editor.invalidate();
		}
	}
}
