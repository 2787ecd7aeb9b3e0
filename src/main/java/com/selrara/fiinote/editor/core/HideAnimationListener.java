/*
 * Completes the page bar's animated hide. When the shrink animation ends, it clears the animating
 * flag, resets the back icon, removes the panel from layout and redraws the editor, so the hidden
 * state is the same as for an instant hide.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.animation.Animation;

import com.wallet.univer.R;

final class HideAnimationListener implements Animation.AnimationListener
{
    final PageBar pageBar;

    HideAnimationListener(PageBar pageView)
    {
        this.pageBar = pageView;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        pageBar.animating = false;
        pageBar.backButton.setImageResource(R.drawable.abc_ic_arrow_drop_right_black_24dp);
        pageBar.panel.setVisibility(View.GONE);
        pageBar.editor.invalidate();
    }

    @Override
    public final void onAnimationRepeat(Animation animation){}
    @Override
    public final void onAnimationStart(Animation animation){}
}
