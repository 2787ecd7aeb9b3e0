/*
 * Posted task that hides the browser's categories pane when run.
 */
package com.selrara.fiinote.browser;

final class DismissRunnable implements Runnable
{
	final BrowserActivity activity;
	DismissRunnable(BrowserActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final void run()
	{
		activity.categories.hide(true);
	}
}
