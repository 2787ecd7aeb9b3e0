/*
 * A touch-repeat action whose perform body is empty, so every call leaves the editor unchanged.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.TouchRepeatAction;

final class NoOpAction implements TouchRepeatAction{
	final WriteController editor;
	
	NoOpAction(WriteController editor){
		this.editor = editor;
	}
	@Override
	public final void perform() {
			
	}
}
