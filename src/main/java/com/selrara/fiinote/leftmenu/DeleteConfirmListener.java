/*
 * Runs once the user confirms deleting a note type. It first works out whether the open note
 * depends on that type, and clears the folder template if that type is the one in use. It then
 * removes the template and rebuilds the spinner, and reapplies document settings with no type when
 * the note was affected.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final DeleteItemListener parent;
  final int position;
  DeleteConfirmListener(DeleteItemListener parent, int position) { this.parent = parent; this.position = position; }
  @Override public void onClick(DialogInterface dialog, int which) {
           // flag records that the open note should get its document settings reapplied with a
           // null type once the template is gone.
           boolean flag = false;
           // Identity comparison: this branch runs only when the chosen entry is the very template
           // object set on the current note's folder.
           if(parent.menu.noteTypes[position] == NoteStorage.storeForPath(AppSettings.currentNote.storageId).getTemplate(NoteStorage.stripFolder(AppSettings.currentNote.storageId)))
           {
             // Only a note that is unchanged from its stored copy is reset; an edited note keeps
             // its current settings.
             if(AppSettings.currentNote.isSameAsStored() && !AppSettings.currentNote.isChangedFromStored())
               flag = true;
             NoteStorage.storeForPath(AppSettings.currentNote.storageId).setFolderTemplate(parent.note, NoteStorage.stripFolder(AppSettings.currentNote.storageId), null);
           } else
           if(parent.menu.noteTypes[position].path.equals(AppSettings.currentNote.category) && !AppSettings.currentNote.isChangedFromStored())
             flag = true;
           // Removal comes after the folder link is cleared, and populateSpinner follows so the
           // list no longer offers the removed type.
           TemplateStore.getInstance().removeTemplate(parent.menu.noteTypes[position].path);
           parent.menu.populateSpinner();
           if(flag)
             NoteDocument.applyDocSettings(parent.note, null, true);
  }
}
