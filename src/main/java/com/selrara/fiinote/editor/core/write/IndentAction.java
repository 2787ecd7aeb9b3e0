/*
 * Each perform inserts four spaces through the category controller of the editor held by the
 * WriteController.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.TouchRepeatAction;

final class IndentAction implements TouchRepeatAction{
	final WriteController editor;
	IndentAction(WriteController editor){
		this.editor = editor;
	}
	@Override
	public final void perform() {
		editor.editor.categoryController.insertText("    ", false, true);
	}
}
