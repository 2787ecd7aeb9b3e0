/*
 * Callback given to the guide panel's instant show in the note editor. When run it calls the
 * editor's onGuideClosed.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.editor.FiiNote;

final class GuideShowRunnable implements Runnable
{
	final GuideController controller;
	GuideShowRunnable(GuideController controller)
	{
		this.controller = controller;
	}
	
	public final void run()
	{
		((FiiNote)controller.activity).onGuideClosed();
	}
}
