/*
 * On each click, activates the primary tool as the note's tool when editMode is 3, and passes null
 * in every other mode.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ModeBClickListener implements View.OnClickListener {
   final SelectionHandler owner;

   ModeBClickListener(SelectionHandler owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      this.owner.note.setActiveTool(this.owner.note.editMode == 3 ? this.owner.note.tools.primaryTool : null);
   }
}
