/*
 * Inverts the tag toggle on each click of its icon or label; tag and note may both be selected
 * together.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class TagToggleListener implements View.OnClickListener
{
	final ActionPanel owner;

	TagToggleListener(final ActionPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View e)
	{
		boolean check = !owner.tagIcon.isSelected();
		owner.selectTag(check);
	}
}
