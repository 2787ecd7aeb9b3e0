/*
 * Dispatches editor messages by their what code: 7 restarts the editor activity, 1 forces a
 * redraw, and 4 forwards arg1 and arg2 to handleDelayedAction. Other codes and any thrown
 * exception are ignored.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class EditorMessageHandler extends Handler {
	final FiiNote note;
	EditorMessageHandler(FiiNote fiiNote) {
		note = fiiNote;
	}
	@Override
	public final void handleMessage(Message msg) {
		try {
			switch(msg.what) {
			case 7:
				// restart the editor activity
				note.status = 3; note.finish();
				Intent intent = new Intent(note, FiiNote.class);
				intent.putExtra("RUN_SELF", true);
				intent.putExtra("NO_FLASH", true);
				// CLEAR_TOP together with NEW_TASK brings up the fresh FiiNote in place of the
				// finished instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				note.startActivity(intent);
				return;
			case 1:
				// The redraw applies only when editMode is -1; it sets the flag and invalidates
				// both the data cache and the editor view.
				if(note.editMode == -1) {
					note.redrawRequested = true;
					note.dataCache.invalidate();
					note.editor.invalidate();
				}
				return;
			case 4:
				note.handleDelayedAction(msg.arg1, msg.arg2);
				return;
			}
		}catch(Exception e) {
			
		}
	}
}
