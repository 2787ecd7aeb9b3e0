/*
 * Leaves drawing mode, then inserts one checkbox object into the text.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.TouchRepeatAction;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckBoxSpan;

final class InsertObjectAction implements TouchRepeatAction{
	final WriteController editor;
	
	InsertObjectAction(WriteController editor){
		this.editor = editor;
	}
	
	@Override
	public final void perform() {
		editor.activity.setDrawingMode(false);
		editor.editor.categoryController.insertText(SpanUtils.createSpanned("\uFFFC",new CheckBoxSpan(0, null)), false, true);
	}
}
