package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.animation.Animation;

import com.selrara.fiinote.util.FileUtils;

/**
 * Once the title editor is out, it goes away, the title shows again and the keyboard closes.
 */
final class InlineSearchHideListener implements Animation.AnimationListener {
	final InlineSearchBar bar;

	InlineSearchHideListener(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		FileUtils.hideKeyboard(bar.editText);
		bar.container.setVisibility(View.GONE);
		bar.activity.topMenu.titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
