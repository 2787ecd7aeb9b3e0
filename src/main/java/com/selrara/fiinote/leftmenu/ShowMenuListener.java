/*
 * Handles the search button: it marks the search as started and opens the activity's side panel,
 * without building any query.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowMenuListener implements View.OnClickListener
{
	final ActionPanel owner;

	ShowMenuListener(final ActionPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View e)
	{
		owner.searchStarted = true;
		owner.showMenu();
	}
}
