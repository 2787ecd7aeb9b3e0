/*
 * Waits for the guide's fade-out to end and then, only when the guide belongs to the note editor,
 * tells that activity the guide has closed. Start and repeat events are ignored.
 */
package com.selrara.fiinote.commonviews;

import android.view.animation.Animation;

import com.selrara.fiinote.editor.FiiNote;

final class GuideAnimationEndListener implements Animation.AnimationListener
{
	final GuideController controller;
	GuideAnimationEndListener(GuideController controller)
	{
		this.controller = controller;
	}

	public final void onAnimationStart(Animation arg0){}

	public final void onAnimationRepeat(Animation arg0){}

	public final void onAnimationEnd(Animation arg0)
	{
		if(controller.activity instanceof FiiNote)
			((FiiNote)controller.activity).onGuideClosed();
	}
}
