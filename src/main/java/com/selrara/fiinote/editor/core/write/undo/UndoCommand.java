/*
 * Base undo record: the CalcHistory type code plus a fixed text position, with 1 used for single
 * typing and 2 for batches.
 */
package com.selrara.fiinote.editor.core.write.undo;

import com.selrara.fiinote.util.CalcHistory;

public abstract class UndoCommand extends CalcHistory{
	public final int position;
	public UndoCommand(int type ,int position){
		super(type);
		this.position = position;
	}
	
}
