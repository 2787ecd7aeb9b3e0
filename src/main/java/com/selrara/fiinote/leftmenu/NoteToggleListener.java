/*
 * Inverts the note toggle on each click of its icon or label, and ActionPanel then disables the
 * conflicting controls.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class NoteToggleListener implements View.OnClickListener
{
	final ActionPanel owner;
	

	NoteToggleListener(final ActionPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View e)
	{
		boolean check = !owner.noteIcon.isSelected();
		owner.selectNote(check);
	}
}
