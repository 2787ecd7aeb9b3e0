/*
 * Moves the given notes from a store into "##trashbox/" in the background, then reports the result
 * and refreshes the view that started it.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;

final class TrashTask
  implements Task
{
  final CategoryFragment category;
  final Context context;
  final String[] names;
  final String[] paths;
  final NoteFolder store;

  TrashTask(Context context, String[] names, NoteFolder store, CategoryFragment category, String[] paths)
  {
    this.context = context;
    this.names = names;
    this.store = store;
    this.category = category;
    this.paths = paths;
  }

  @Override
  public final Object execute()
  {
    // moveNotesTo's Boolean is the result, and null or false counts as failure.
    return NoteStorage.moveNotesTo(context, names, store, "##trashbox/");
  }

  @Override
  public final void onResult(Object result)
  {
    Boolean success = (Boolean)result;
    if ((success != null) && (success.booleanValue())) {
      // Success uses a short toast, while failure uses a long one.
      Toast.makeText(context, R.string.toast_moved_to_trash, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }
    AppSettings.noteCache = null;
    // The category branch needs both a category and a store, since the store supplies the prefix
    // and the folders to delete. The folders in paths are removed only after a successful move.
    if ((category != null) && (store != null))
    {
      if ((success != null) && (success.booleanValue())) {
        store.deleteFolders(context, paths);
      }
      category.selectCategory(store.getPrefix() + "##all", true, true);
      return;
    }
    // Otherwise the browser refreshes, or else the editor reopens its current note.
    if ((context instanceof BrowserActivity))
    {
      ((BrowserActivity)context).refresh(false, true);
      return;
    }
    if ((context instanceof FiiNote))
    {
      FiiNote fiiNote = (FiiNote)context;
      fiiNote.openNote(fiiNote.getCurrentNote(), 0L, -1, null, -1, false, true);
    }
  }
}
