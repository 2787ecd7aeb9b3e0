/*
 * Completes an animated hide of the hint panel. When the shrink animation ends it clears the
 * animating flag, sets the panel GONE and asks the editor to re-lay out, so isShowing stays false
 * throughout; start and repeat events are ignored.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.animation.Animation;

final class HintPanelHideListener implements Animation.AnimationListener {
   final HintPanel panel;

   HintPanelHideListener(HintPanel panel) {
      this.panel = panel;
   }

   public final void onAnimationEnd(Animation animation) {
      this.panel.animating = false;
      this.panel.panel.setVisibility(View.GONE);
      this.panel.editor.requestLayout();
   }

   public final void onAnimationRepeat(Animation animation) {
   }

   public final void onAnimationStart(Animation animation) {
   }
}
