package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The title editor slides in from the right and fades in.
 */
final class InlineSearchShowAnimation extends Animation {
	final InlineSearchBar bar;

	InlineSearchShowAnimation(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	protected final void applyTransformation(float t, Transformation transformation) {
		transformation.setAlpha(t);
		transformation.getMatrix().setTranslate((1.0F - t) * bar.editText.getWidth() / 3.0F, 0.0F);
	}
}
