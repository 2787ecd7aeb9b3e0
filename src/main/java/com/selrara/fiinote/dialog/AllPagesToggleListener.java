/*
 * Handles taps on the all-pages startup toggle and its label. When the toggle is off, it adds the
 * "##notes/##all" favorite and posts its notification. When it is on, it clears the special
 * favorites and cancels both the latest-page and last-viewed-page favorites.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class AllPagesToggleListener implements View.OnClickListener
{
	final StartupOptionsDialog 	owner;
	final Context context;
	final View anchor;
		
	AllPagesToggleListener(StartupOptionsDialog owner, Context context, View anchor)
	{
		this.owner = owner;
		this.context = context;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View view)
	{
		// The branch reads the selection the user saw; the toggle only changes afterwards, when
		// refreshToggles recomputes it from notifier state.
		if (!owner.allPagesToggle.isSelected())
			FavNotifier.createAlarmNotification(context, "##notes/##all", FavNotifier.addFavorite(context,"##notes/##all", true), true);
		else
		{
			FavNotifier.clearSpecialFavorites(context);
			FavNotifier.cancelFavorite(context,"LATEST_PAGE");
			FavNotifier.cancelFavorite(context,"LAST_VIEWED_PAGE");
		}	
		owner.refreshToggles(context, anchor);
	}
}
