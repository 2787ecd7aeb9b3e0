/*
 * Inverts the search toggle on each click of its icon or label; ActionPanel then disables home,
 * tag and note while it is on.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class SearchToggleListener implements View.OnClickListener
{
	final ActionPanel owner;
	

	SearchToggleListener(final ActionPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View e)
	{
		boolean check = !owner.searchIcon.isSelected();
		owner.selectSearch(check);
	}
}
