/*
 * Delayed task that opens the activity's right menu; ScrollListView posts it after a long left
 * swipe.
 */
package com.selrara.fiinote.browser;

final class NavigateRunnable implements Runnable
{
	final BrowserActivity activity;
	final String path;
	NavigateRunnable(BrowserActivity activity)
	{
		this.activity=activity;
		this.path=null;
	}
	@Override
	public final void run()
	{
        activity.showRightMenu();
	}
}
