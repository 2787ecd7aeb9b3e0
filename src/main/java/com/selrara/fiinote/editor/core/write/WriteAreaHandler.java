package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 comes a long-press delay after the pen left the pad without a new stroke: the ink is
 * committed then, or a delay later again while the recognizer is still busy.
 */
final class WriteAreaHandler extends Handler {
	final WriteArea area;

	WriteAreaHandler(WriteArea area) {
		this.area = area;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1)
			return;
		if (area.hostNote.recognizer.busy) {
			sendMessageDelayed(obtainMessage(1, msg.arg1, msg.arg2), 500);
		} else {
			area.commit();
		}
	}
}
