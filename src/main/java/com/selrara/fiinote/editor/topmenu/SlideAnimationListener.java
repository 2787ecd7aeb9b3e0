/*
 * Closes the top menu when the slide animation ends, passing the runnable's closeOnEnd flag,
 * unless the runnable was marked cancelled meanwhile; start and repeat events are ignored.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;

final class SlideAnimationListener implements Animation.AnimationListener {
	final SlideAnimationRunnable slide;

	SlideAnimationListener(SlideAnimationRunnable slideAnimationRunnable) {
		slide = slideAnimationRunnable;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!slide.cancelled) {
			slide.owner.closeMenu(slide.closeOnEnd);
		}

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
