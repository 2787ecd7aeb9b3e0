/*
 * Commits the activity's color picker when its action fires, recolors the folder only on a change,
 * then tears the picker down and refreshes the theme.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;

final class BrowserActionListener implements ViewCallback
{
	final BrowserActivity activity;
	BrowserActionListener(BrowserActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final boolean onAction(View view, boolean longClick)
	{
		activity.colorPicker.save(false);
		if(activity.colorPicker.hasChanges())
			activity.setFolderColor(activity.colorPicker.getColor());
		// The hue view is released while activity.colorPicker still holds the picker, before
		// clearColorPicker detaches it.
		activity.colorPicker.releaseHueView();
		BrowserActivity.clearColorPicker(activity);
		activity.refreshTheme();
		return true;
	}
}
