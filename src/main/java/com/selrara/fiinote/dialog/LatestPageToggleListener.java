/*
 * Handles taps on the latest-page toggle and its label. If the toggle is unselected, it shows the
 * "LATEST_PAGE" special page; otherwise it cancels that favorite. Then refreshToggles redraws the
 * toggles from notifier state.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class LatestPageToggleListener implements View.OnClickListener
{
	final StartupOptionsDialog owner;
	final Context context;
	final View anchor;
		
	LatestPageToggleListener(StartupOptionsDialog owner, Context context, View anchor)
	{
		this.owner = owner;
		this.context = context;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View view)
	{
		if (!owner.latestToggle.isSelected())
			FavNotifier.showSpecialPage(context, "LATEST_PAGE");
		else
			FavNotifier.cancelFavorite(context, "LATEST_PAGE");
		owner.refreshToggles(context, anchor);
		
	}
}
