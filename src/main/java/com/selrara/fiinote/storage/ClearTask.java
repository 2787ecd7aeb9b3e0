/*
 * Empties the trash store in the background, then refreshes whichever view started it.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;

final class ClearTask
  implements Task
{
  final ClearConfirmListener parent;

  ClearTask(ClearConfirmListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final Object execute()
  {
    NoteStorage.getTrashStore().clear(parent.context);
    // Always reports success, and onResult does not read the result.
    return Boolean.valueOf(true);
  }

  @Override
  public final void onResult(Object result)
  {
    Toast.makeText(parent.context, R.string.toast_done, Toast.LENGTH_LONG).show();
    // The shared note cache is dropped before any view refresh below.
    AppSettings.noteCache = null;
    // Views are checked in this order. A category view selects the notes store's "##all" entry;
    // otherwise a browser refreshes; otherwise the editor reopens its current note.
    if (parent.category != null)
    {
      parent.category.selectCategory(NoteStorage.getNotesStore().getPrefix() + "##all", false, true);
      return;
    }
    if ((parent.context instanceof BrowserActivity))
    {
      ((BrowserActivity)parent.context).refresh(false, false);
      return;
    }
    if ((parent.context instanceof FiiNote))
    {
      FiiNote fiiNote = (FiiNote)parent.context;
      fiiNote.openNote(fiiNote.getCurrentNote(), 0L, -1, null, -1, false, true);
    }
  }
}
