/*
 * On each click, activates tools.lastPauseTime as the note's tool when editMode is 3, and passes
 * null in every other mode.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ModeAClickListener implements View.OnClickListener {
   final SelectionHandler owner;

   ModeAClickListener(SelectionHandler owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      this.owner.note.setActiveTool(this.owner.note.editMode == 3 ? this.owner.note.tools.lastPauseTime : null);
   }
}
