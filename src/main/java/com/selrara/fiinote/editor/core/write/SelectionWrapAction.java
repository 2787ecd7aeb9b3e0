/*
 * Passes a non-empty selection of the current edit text to handleSelection. It falls back to
 * handleNoSelection when there is no edit text, the text is empty, the selection is collapsed, or
 * handleSelection returns false.
 */
package com.selrara.fiinote.editor.core.write;

import android.text.Editable;
import android.text.Selection;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.TouchRepeatAction;

final class SelectionWrapAction implements TouchRepeatAction{
	final WriteController editor;
	SelectionWrapAction(WriteController editor){
		this.editor = editor;
	}
	@Override
	public final void perform() {
		FiiEditText et = editor.activity.getEditText();
		if(et != null){
			Editable editable = et.getText();
			if(editable.length()>0){
				int a = Selection.getSelectionStart(editable);
				int b = Selection.getSelectionEnd(editable);
				if(a!=b ){
					// Endpoints are put in ascending order: a selection anchored at 7 and ending
					// at 3 reaches handleSelection as 3, 7.
					if(a>b){
						int c = a;
						a=b;
						b=c;
					}
					if(editor.handleSelection(editable ,a,b)){
						return;
					}
				}
			}
		}
		editor.handleNoSelection();
	}
}
