/*
 * Message bar action for UndoClickListener: each click hides the bar and then calls undo once on
 * the note's history.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class UndoConfirmListener implements View.OnClickListener {
   final UndoClickListener parent;

   UndoConfirmListener(UndoClickListener parent) {
      this.parent = parent;
   }

   public final void onClick(View view) {
      this.parent.owner.note.messageBar.hide();
      this.parent.owner.note.undo.undo();
   }
}
