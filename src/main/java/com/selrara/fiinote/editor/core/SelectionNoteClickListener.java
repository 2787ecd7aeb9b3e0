/*
 * Tapping the popup's line text opens a TextInputDialog for the selected line when one exists (-1
 * means none), then hides the popup in either case.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.dialog.TextInputDialog;
import com.selrara.fiinote.editor.FiiNote;

final class SelectionNoteClickListener implements View.OnClickListener
{
	final SelectionPopup owner;
	final FiiNote note;
	
	SelectionNoteClickListener(final SelectionPopup owner, final FiiNote note)
	{
		this.owner = owner;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) 
	{
		if(note.editor.lineSelector.selectedLine != -1)
		{
			TextInputDialog dlg = new TextInputDialog(note, false, LineSelector.getLine(note.editor.lineSelector.selectedLine, false), note.editor.lineSelector.selectedLine, true);
			dlg.show();
		}
		
		owner.hide();
	}
}
