/*
 * Listener for InlineSearchBar's show animation; only onAnimationEnd acts.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

/**
 * Once the title editor is in, it takes the focus and the keyboard opens.
 */
final class InlineSearchShowListener implements Animation.AnimationListener {
	final InlineSearchBar bar;

	InlineSearchShowListener(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		bar.editText.requestFocus();
		// Places the cursor after the last character, so typing continues the existing text.
		bar.editText.setSelection(bar.editText.length());
		InputMethodManager imm = (InputMethodManager) bar.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a request the system may decline; requestFocus comes first because the
		// keyboard serves the focused view.
		imm.showSoftInput(bar.editText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
