/*
 * Reopens the current note after TextInputCallback changes its layout. It switches to page 0
 * unless the activity is already on page 0 or at -1, resets the data panel and calls openNote. Any
 * exception thrown is caught and ignored.
 */
package com.selrara.fiinote.leftmenu;

final class RefreshRunnable implements Runnable
{
	final TextInputCallback parent;
	RefreshRunnable(TextInputCallback parent) {
		this.parent = parent;
	}
	@Override
	public final void run()
	{
		try
		{
			if (parent.parent.activity.pageIndex != 0 && parent.parent.activity.pageIndex != -1)
				parent.parent.activity.setPage(0, true);
			parent.parent.activity.dataCache.resetPanel();
			parent.parent.activity.openNote(parent.parent.activity.getCurrentNote(), 0L, -1, null, -1, false, true);
		}
		catch (Exception e)
		{
		}
	}
}
