package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Message 1 ends the handwriting on the page, once no new stroke began within the commit delay
 * (arg1, arg2: where the pen was lifted). A touch that drew no stroke is a tap that places the
 * cursor. Otherwise the strokes become glyphs (or run as a gesture) after those the split modes
 * collected in popupText, and the whole goes into the text at the cursor. Write mode 3 writes in
 * the upper half of a split screen.
 */
final class WriteHandler extends Handler {
	final SelectionTouchHandler owner;

	WriteHandler(SelectionTouchHandler owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (owner.selecting && owner.popupText == null) {
				owner.release();
				owner.selectAt(msg.arg1, msg.arg2);
			} else {
				if (owner.popupText == null)
					owner.popupText = new FiiSpannableStringBuilder();
				owner.refreshPopup(AppSettings.getSettings((Context) null).writeMode == 3, false);
				if (owner.popupText.length() > 0)
					owner.editor.categoryController.insertText(owner.popupText, false, true);
				owner.popupText = null;
				owner.release();
			}
			owner.editor.invalidate();
		}
	}
}
