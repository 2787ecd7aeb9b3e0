package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

/**
 * Message 2 is the long press of a toolbar button: backspace (5) and space (3) then repeat every
 * 60 ms until released; the other buttons open the paste menu once. Either way the release no
 * longer runs the button's tap action.
 */
final class RepeatHandler extends Handler {
	final SelectionToolbar toolbar;

	RepeatHandler(SelectionToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 2 || toolbar.pressedButton == 0) return;
		toolbar.longPressHandled = true;
		if (toolbar.pressedButton == 5) {
			toolbar.host.getEditor().categoryController.deleteBackward(1);
			sendMessageDelayed(obtainMessage(2), 60L);
		} else if (toolbar.pressedButton == 3) {
			toolbar.host.getEditor().categoryController.insertText(" ", false, true);
			sendMessageDelayed(obtainMessage(2), 60L);
		} else {
			toolbar.showPasteMenu();
		}
	}
}
