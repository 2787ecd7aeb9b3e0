/*
 * Each frame scrolls the fragment's sliding pane horizontally, from startX at t 0 down to 0 at t
 * 1; for example, startX 300 at t 0.5 gives 150.
 */
package com.selrara.fiinote.category;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the category pane back in from startX to its place.
 */
final class SlideBackAnimation extends Animation {
    final CategoryFragment owner;
    final int startX;

    SlideBackAnimation(CategoryFragment fragment, int startX) {
        this.owner = fragment;
        this.startX = startX;
    }

    @Override
    protected final void applyTransformation(float t, Transformation transformation) {
        this.owner.slidingPane.scrollTo((int) (this.startX * (1 - t)), 0);
    }
}
