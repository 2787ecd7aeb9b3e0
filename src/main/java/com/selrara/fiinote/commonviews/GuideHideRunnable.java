/*
 * Slide-out callback used only in the note editor. When run it tells the editor the guide has
 * closed.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.editor.FiiNote;

final class GuideHideRunnable implements Runnable
{
	final GuideController controller;

	GuideHideRunnable(GuideController controller)
	{
		this.controller = controller;
	}

	public void run()
	{
		((FiiNote)controller.activity).onGuideClosed();
	}
}
