/*
 * Default cancel handler for the hint panel: each click hides it with the shrink animation.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class HintPanelCloseListener implements View.OnClickListener {
   final HintPanel panel;


   HintPanelCloseListener(HintPanel panel) {
      this.panel = panel;
   }

   public final void onClick(View view) {
      this.panel.hide(true);
   }
}
