/*
 * Click handler that tells the owner note's tool set to select its primary tool each time the
 * bound view is tapped.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ActionEClickListener implements View.OnClickListener {
   final SelectionHandler owner;

   ActionEClickListener(SelectionHandler owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      this.owner.note.tools.select(this.owner.note.tools.primaryTool);
   }
}
