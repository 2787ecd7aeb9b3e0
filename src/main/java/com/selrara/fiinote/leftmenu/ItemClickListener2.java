/*
 * Applies the note type selected in the panel spinner. For an enabled type on an empty note, it
 * looks up a matching note in the current folder and opens it. Otherwise it applies the type's
 * document settings to the current note.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

final class ItemClickListener2 implements View.OnClickListener {
  final NoteTypePanel menu;
  final FiiNote note;
  ItemClickListener2(NoteTypePanel menu, FiiNote note) { this.menu = menu; this.note = note; }
  @Override public void onClick(View v) {
      int position = menu.typeSpinner.getSelectedItemPosition();
      if (position != menu.noteTypes.length) {
          // Both conditions are required; a disabled type, or a note that is not empty, falls
          // through to the else branch.
          if (menu.noteTypes[position].enabled && AppSettings.currentNote.isEmptyNote()) {
              note.dataCache.togglePanel(true);
              NoteFolder store = NoteStorage.storeForPath(AppSettings.currentNote.storageId);
              NoteEntry entry = store.findNote(note, AppSettings.currentNote.pageName, menu.noteTypes[position].path);
              // When no matching note is found, the list is rebuilt instead, and the panel toggle
              // has already run.
              if (entry == null) {
                  menu.populateSpinner();
              } else {
                  // The panel is reset before openNote replaces the current note with the one
                  // found.
                  note.dataCache.resetPanel();
                  note.openNote(entry, 0L, -1, null, -1, false, true);
              }
          } else if (!NoteDocument.applyDocSettings(note, menu.noteTypes[position].path, true)) {
              menu.updateButtonStates();
          }
      }
  }
}
