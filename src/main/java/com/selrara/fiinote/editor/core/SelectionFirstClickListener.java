/*
 * Moves the line selection up one step and re-shows the selection popup in its compact form, so
 * the popup follows the new line's top.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SelectionFirstClickListener implements View.OnClickListener
{
	final SelectionPopup owner;
	final FiiNote note;
	
	SelectionFirstClickListener(final SelectionPopup owner, final FiiNote note)
	{
		this.owner = owner;
		this.note = note;
	}

	@Override
	public final void onClick(View v) 
	{
		note.editor.lineSelector.moveUp();
		owner.hide();
		owner.show(false);
	}

}
