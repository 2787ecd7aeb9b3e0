/*
 * Acts only when an animation ends, and only if the activity is still in selection mode. It hides
 * the title bar when filterType is -1 and the search bar otherwise. INVISIBLE keeps the bar's
 * space in the layout.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the title or search bar once it slid away for the selection bar.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final BrowserActivity activity;

    AnimationEndListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // If selection mode was left before the slide finished, the bar is left as it is.
        if (activity.selectionMode) {
            if (activity.filterType == -1) {
                activity.titleBar.setVisibility(View.INVISIBLE);
            } else {
                activity.searchBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
