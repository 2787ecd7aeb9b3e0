/*
 * On click, selects everything, resets the editor's layer cache to state 0 and redraws. If the
 * history can be undone, the undo message shows for 5000 ms with UndoConfirmListener as its
 * action.
 */
package com.selrara.fiinote.editor.core;

import com.wallet.univer.R;
import android.view.View;

final class UndoClickListener implements View.OnClickListener {
  final SelectionHandler owner;

  UndoClickListener(SelectionHandler owner) {
     this.owner = owner;
  }

  public final void onClick(View view) {
     this.owner.selectAll();
     this.owner.note.editor.layerCache.setState(0);
     this.owner.note.editor.invalidate();
     if(this.owner.note.undo.canUndo()) {
        this.owner.note.messageBar.show(this.owner.note.getString(R.string.undo_message), new UndoConfirmListener(this), 5000, false);
     }

  }
}
