/*
 * Undo record of type 2 that holds a run of character codes at one position.
 * UndoManager.recordChars fills characters and count, and revert hands the first count codes to
 * the cursor handle's writeArea on an ExtendedInputHost, or to the write pad otherwise.
 */
package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

public final class CharBatchCommand extends UndoCommand{
	/**
	 * Capacity is fixed by the constructor's length; count is both the number of stored codes and
	 * the next free index.
	 */
	public int[] characters;
	public int count;
	public CharBatchCommand(int position, int c,int length) {
		super(2, position);
		this.characters = new int[length];
		this.characters[0] = c;
		this.count =1;
	}

	@Override
	protected final void revert(Context host) {
		revert(host,null);
	}
	@Override
	protected final boolean revert(Context host, CalcHistory b) {
		// Focusable is on only during the revert and off again in finally. False is returned
		// when the revert throws.
		InputHost ih = (InputHost)host;
		ih.setFocusable(true);
		try{
			if(ih instanceof ExtendedInputHost){
				((ExtendedInputHost)ih).getCursorHandle().writeArea.revertTyping(position, characters,count);
			}else{
				ih.getEditor().writeController.writePad.applyScrollAndRefreshArray(position, characters, count);
			}
		}catch(Exception e){
			return false;
		}finally{
			ih.setFocusable(false);
		}
		return true;
	}
}
