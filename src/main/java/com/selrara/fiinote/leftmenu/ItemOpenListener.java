/*
 * Opens a ConfirmDialog for the selected note type with its title, its path and false as the flag.
 * Its button reaches OpenDoneListener, which rebuilds the spinner. Past-end positions and types
 * without a title are ignored.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dialog.ConfirmDialog;
import com.selrara.fiinote.editor.FiiNote;

final class ItemOpenListener implements View.OnClickListener {
  final NoteTypePanel menu;
  final FiiNote note;
  ItemOpenListener(NoteTypePanel menu, FiiNote note) { this.menu = menu; this.note = note; }
  @Override public void onClick(View v) {
      int position = menu.typeSpinner.getSelectedItemPosition();
      if (position != menu.noteTypes.length) {
          String title = menu.noteTypes[position].text;
          if (title != null) {
              new ConfirmDialog(note, title, false, new OpenDoneListener(this), menu.noteTypes[position].path).show();
          }
      }
  }
}
