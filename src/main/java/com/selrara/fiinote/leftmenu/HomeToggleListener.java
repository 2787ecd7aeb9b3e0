/*
 * Inverts the home selection on each click of the home or up icon; ActionPanel then enables or
 * disables the other controls.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class HomeToggleListener implements View.OnClickListener
{
	final ActionPanel owner;
	

	HomeToggleListener(final ActionPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View e)
	{
		boolean check = !owner.homeIcon.isSelected();
		owner.selectHome(check);
	}
}
