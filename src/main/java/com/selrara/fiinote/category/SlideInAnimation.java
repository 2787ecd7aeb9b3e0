package com.selrara.fiinote.category;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the category pane out from startX to its full width while the dimmed background fades
 * from startAlpha to clear.
 */
final class SlideInAnimation extends Animation {
    final CategoryFragment owner;
    final int startX;
    final int startAlpha;

    SlideInAnimation(CategoryFragment fragment, int startX, int startAlpha) {
        this.owner = fragment;
        this.startX = startX;
        this.startAlpha = startAlpha;
    }

    @Override
    protected final void applyTransformation(float t, Transformation transformation) {
        int width = this.owner.slidingPane.getWidth();
        this.owner.slidingPane.scrollTo((int) (this.startX + (width - this.startX) * t), 0);
        this.owner.searchFrame.setBackgroundColor((int) (this.startAlpha * (1 - t)) << 24);
    }
}
