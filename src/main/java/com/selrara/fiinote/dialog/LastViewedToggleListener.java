/*
 * Handles taps on the last-viewed-page toggle and its label. If the toggle is unselected, it shows
 * the "LAST_VIEWED_PAGE" special page; otherwise it cancels that favorite. Then refreshToggles
 * redraws all toggles from stored state.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class LastViewedToggleListener implements View.OnClickListener
{
	final StartupOptionsDialog owner;
	final Context context;
	final View anchor;
		
	LastViewedToggleListener(StartupOptionsDialog owner, Context context, View anchor)
	{
		this.owner = owner;
		this.context = context;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View view)
	{
		if (!owner.lastViewedToggle.isSelected())
			FavNotifier.showSpecialPage(context, "LAST_VIEWED_PAGE");
		else
			FavNotifier.cancelFavorite(context, "LAST_VIEWED_PAGE");
		owner.refreshToggles(context, anchor);
		
	}
}
