package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * Type 1 entry for count characters with rising values character, character+1 and so on, all typed
 * at position.
 */
public final class TypingCommand extends UndoCommand{
	public int character;
	public int count;
	public TypingCommand(int position, int c) {
		super(1, position);
		this.character = c;
		this.count =1;
	}

	@Override
	protected final void revert(Context host) {
		revert(host,null);
	}
	@Override
	protected final boolean revert(Context host, CalcHistory b) {
		InputHost ih = (InputHost)host;
		// Focusable is on only for the revert and is turned off again in finally. False is returned
		// when the revert throws.
		ih.setFocusable(true);
		try{
			if(ih instanceof ExtendedInputHost){
				((ExtendedInputHost)ih).getCursorHandle().writeArea.revertTyping(position, character, count);
			}else{
				ih.getEditor().writeController.writePad.applyScrollAndRefresh(position, character, count);
			}
		}catch(Exception e){
			return false;
		}finally{
			ih.setFocusable(false);
		}
		return true;
	}
}
