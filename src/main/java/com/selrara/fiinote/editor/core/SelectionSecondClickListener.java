/*
 * Moves the line selection down one step and re-shows the popup in its compact form at the new
 * line.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SelectionSecondClickListener implements View.OnClickListener
{
	final SelectionPopup owner;
	final FiiNote note;
	
	SelectionSecondClickListener(final SelectionPopup owner, final FiiNote note)
	{
		this.owner = owner;
		this.note = note;
	}

	@Override
	public final void onClick(View v) 
	{
		note.editor.lineSelector.moveDown();
		owner.hide();
		owner.show(false);
	}

}
