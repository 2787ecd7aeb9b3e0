/*
 * Main-thread message handler for the editor base: message 2 focuses the editor and shows the soft
 * keyboard when EditorBlockTypes.isMode1 accepts the current edit mode, and any other message
 * refreshes the view.
 */
package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class BaseEditorHandler extends Handler {
	final FiiNoteBase base;
	BaseEditorHandler(FiiNoteBase fiiNoteBase) {
		base = fiiNoteBase;
	}
	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive once the activity is finishing are dropped, and failures while
		// focusing or refreshing are ignored.
		if(!base.isFinishing()) {
			if(msg.what == 2) {
				if(EditorBlockTypes.isMode1(base.editMode)) {
					try {
						base.editor.requestFocus();
						base.inputMethodManager.showSoftInput(base.editor, 0);
					}catch(Exception e) {
					} 
				}
			}else {
				try {
					base.refresh();
				}catch(Exception e) {
				}
			}
		}
	}
}
