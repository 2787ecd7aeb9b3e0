/*
 * Calls NoteStorage.deleteNotes for the listener's names and store in the background, then
 * refreshes the view that started it.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;

final class RestoreTask2
  implements Task
{
  final RestoreConfirmListener parent;

  RestoreTask2(RestoreConfirmListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final Object execute()
  {
    NoteStorage.deleteNotes(parent.context, parent.names, parent.store);
    // Always reports true, and onResult ignores the result.
    return Boolean.valueOf(true);
  }

  @Override
  public final void onResult(Object result)
  {
    Toast.makeText(parent.context, R.string.toast_done, Toast.LENGTH_LONG).show();
    if (parent.category != null)
    {
      // Because nothing signals failure, the category view always deletes the listed folders
      // before selecting the store's "##all" entry.
      parent.store.deleteFolders(parent.context, parent.paths);
      parent.category.selectCategory(parent.store.getPrefix() + "##all", true, true);
      return;
    }
    if ((parent.context instanceof BrowserActivity))
    {
      ((BrowserActivity)parent.context).refresh(false, true);
      return;
    }
    if ((parent.context instanceof FiiNote))
    {
      FiiNote fiiNote = (FiiNote)parent.context;
      fiiNote.openNote(fiiNote.getCurrentNote(), 0L, -1, null, -1, false, true);
    }
  }
}
