/*
 * Handles taps on the notes startup toggle. When the toggle is off, it adds the "##notes/##all"
 * favorite and posts its notification. When it is on, it only clears special favorites and leaves
 * the latest and last-viewed favorites in place. Then it refreshes all toggles.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class NotesToggleListener implements View.OnClickListener
{
	final StartupOptionsDialog owner;
	final Context context;
	final View anchor;
		
	NotesToggleListener(StartupOptionsDialog owner, Context context, View anchor)
	{
		this.owner = owner;
		this.context = context;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View view)
	{
		if (!owner.notesToggle.isSelected())
			FavNotifier.createAlarmNotification(context, "##notes/##all", FavNotifier.addFavorite(context,"##notes/##all", true), true);
		else
			FavNotifier.clearSpecialFavorites(context);
		owner.refreshToggles(context, anchor);
	}
}
