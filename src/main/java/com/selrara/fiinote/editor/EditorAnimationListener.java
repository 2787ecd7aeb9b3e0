/*
 * Animation callback for the editor's panel that acts only when the animation ends: it clears the
 * editor's animating flag, hides the panel and asks the activity to relayout.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.view.animation.Animation;

final class EditorAnimationListener implements Animation.AnimationListener {
	final FiiNoteEditor owner;

	EditorAnimationListener(FiiNoteEditor fiiNoteEditor) {
		owner = fiiNoteEditor;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.animating = false;
		// GONE rather than INVISIBLE, so the relayout that follows no longer reserves space for
		// the panel.
		owner.panel.setVisibility(View.GONE);
		owner.activity.relayout();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
