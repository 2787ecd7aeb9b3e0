/*
 * Runs the delayed single tap posted by EditorTouchHandler, with the point in arg1 and arg2. The
 * tap is dropped if the activity is finishing, the editor handled the touch, or the note is
 * read-only. Mode 6 without markers returns to mode 0.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.storage.AppSettings;

final class TapMessageHandler extends Handler {

	final EditorTouchHandler owner;
	
	TapMessageHandler(EditorTouchHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (!owner.activity.isFinishing() && !owner.editor.touchHandled
				&& (AppSettings.currentNote == null || !AppSettings.currentNote.readOnly)) {
			if(owner.activity.editMode == 6 && AppSettings.currentNote != null 
					&& AppSettings.currentNote.body.overlay.count == 0)
				owner.activity.setMode(0, true);
			else
				owner.handleTapAt(msg.arg1, msg.arg2, false);
		}
	}
}
