package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The title editor slides out to the right and fades out.
 */
final class InlineSearchHideAnimation extends Animation {
	final InlineSearchBar bar;

	InlineSearchHideAnimation(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	protected final void applyTransformation(float t, Transformation transformation) {
		transformation.setAlpha(1.0F - t);
		transformation.getMatrix().setTranslate(t * bar.editText.getWidth() / 3.0F, 0.0F);
	}
}
