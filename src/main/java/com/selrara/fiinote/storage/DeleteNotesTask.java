/*
 * Moves the notes listed for the option listener's folder into the folder the user picked, then
 * reports the outcome and refreshes the view.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;

final class DeleteNotesTask
  implements Task
{
  final ConfirmDeleteListener parent;

  DeleteNotesTask(ConfirmDeleteListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final Object execute()
  {
    // paths[position] is the target picked in the option list, and listSpecialPaths(path) supplies
    // the notes moved out of store. moveNotesTo's Boolean becomes the result.
    return NoteStorage.moveNotesTo(parent.parent.context, parent.parent.store.listSpecialPaths(parent.parent.path), parent.parent.store, parent.parent.paths[parent.position]);
  }

  @Override
  public final void onResult(Object result)
  {
    Boolean success = (Boolean)result;
    // A null or false result counts as failure.
    if ((success != null) && (success.booleanValue())) {
      Toast.makeText(parent.parent.context, R.string.toast_deleted, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(parent.parent.context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }
    AppSettings.noteCache = null;
    // In the category view, the source folder is deleted after a successful move and selection goes to the
    // store's "##all" view.
    if (parent.parent.category != null)
    {
      if ((success != null) && (success.booleanValue())) {
        parent.parent.store.deleteFolder(parent.parent.context, parent.parent.path);
      }
      parent.parent.category.selectCategory(parent.parent.store.getPrefix() + "##all", true, true);
      return;
    }
    // Outside a category view, the browser refreshes or else the editor reopens its current note;
    // no folder is deleted on these paths.
    if ((parent.parent.context instanceof BrowserActivity))
    {
      ((BrowserActivity)parent.parent.context).refresh(false, true);
      return;
    }
    if ((parent.parent.context instanceof FiiNote))
    {
      FiiNote fiiNote = (FiiNote)parent.parent.context;
      fiiNote.openNote(fiiNote.getCurrentNote(), 0L, -1, null, -1, false, true);
    }
  }
}
