/*
 * Calls lineSelector.copySelection and, unlike the other buttons, leaves the popup as it is.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SelectionThirdClickListener implements View.OnClickListener
{
	final SelectionPopup owner;
	final FiiNote note;
	
	SelectionThirdClickListener(final SelectionPopup owner, final FiiNote note)
	{
		this.owner = owner;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) 
	{   
        note.editor.lineSelector.copySelection();
	}
}
