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
		// Selection mode is turned off first. An edit opens only when hasSingleSelection is true,
		// and then the selection is cleared.
		activity.selectionHelper.setActive(false);
		if(activity.selectionHelper.hasSingleSelection())
			activity.edit(activity.selectionHelper.getSelection());
		activity.selectionHelper.finish();
		activity.refreshActionBar();
		return true;
	}
}
