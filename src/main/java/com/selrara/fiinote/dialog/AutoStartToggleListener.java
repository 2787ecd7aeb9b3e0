/*
 * Flips the auto-start toggle, stores the new value in AppSettings, then refreshes all favorites.
 * Unlike the other startup toggles, it sets its own selection and never calls refreshToggles.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.nm.FavNotifier;

final class AutoStartToggleListener implements View.OnClickListener
{
	final StartupOptionsDialog owner;
	final Context context;
	AutoStartToggleListener(StartupOptionsDialog owner, Context context)
	{
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(View view)
	{
		// The flip must come first, because the stored setting is read back from the toggle.
		owner.autoStartToggle.setSelected(!owner.autoStartToggle.isSelected());
		AppSettings.setAutoStart(owner.autoStartToggle.isSelected());
		FavNotifier.refreshAllFavorites(context, false);
	}
}
