package com.selrara.fiinote.category;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the pane has slid out, the panel is hidden and parked out of view, clear.
 */
final class SlideEndListener implements Animation.AnimationListener {
    final CategoryFragment owner;

    SlideEndListener(CategoryFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.owner.searchFrame.setVisibility(View.INVISIBLE);
        this.owner.searchFrame.setBackgroundColor(0);
        this.owner.slidingPane.scrollTo(this.owner.slidingPane.getWidth(), 0);
        this.owner.animating = false;
    }
}
