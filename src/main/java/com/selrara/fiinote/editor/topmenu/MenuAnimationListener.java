/*
 * Listener that openMenu attaches to the slide animation when the scroller can add an item; when
 * the slide ends, it re-enables the horizontal scroll bar that openMenu disabled and pages the
 * scroller.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;

final class MenuAnimationListener implements Animation.AnimationListener {
    final TopMenuController owner;

    MenuAnimationListener(final TopMenuController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        this.owner.scrollView.setHorizontalScrollBarEnabled(true);
        this.owner.scrollView.pageScroll(66);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
