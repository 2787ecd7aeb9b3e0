/*
 * A Task whose execute moves the named notes out of a store into the "##notes/" tree through
 * NoteStorage.moveNotesTo, and whose onResult reports the Boolean outcome and refreshes the screen
 * that started it. Only one follow-up runs, checked in this order: a category fragment, then a
 * BrowserActivity, then a FiiNote editor.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Restores the notes of a trash folder into "##notes/", each keeping its folder, and drops the
 * trash folder.
 */
final class AddNoteListener
  implements Task
{
  final Context context;
  final String[] names;
  final NoteFolder store;
  final CategoryFragment category;
  final String folder;

  AddNoteListener(Context context, String[] names, NoteFolder store, CategoryFragment category, String folder)
  {
    this.context = context;
    this.names = names;
    this.store = store;
    this.category = category;
    this.folder = folder;
  }

  @Override
  public final Object execute()
  {
    // onResult counts only a true Boolean as success; a null result counts as failure.
    return NoteStorage.moveNotesTo(context, names, store, "##notes/");
  }

  @Override
  public final void onResult(Object result)
  {
    Boolean success = (Boolean)result;
    if ((success != null) && (success.booleanValue())) {
      Toast.makeText(context, R.string.toast_deleted, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }
    AppSettings.noteCache = null;
    if (category != null)
    {
      if ((success != null) && (success.booleanValue())) {
        // The source folder is deleted only after a successful move; on failure it is left in
        // place.
        store.deleteFolder(context, NoteStorage.stripFolder(folder));
      }
      // The fragment switches to the same folder name under "##notes/" whether the move succeeded
      // or not.
      category.selectCategory("##notes/" + NoteStorage.stripFolder(folder), true, false);
      return;
    }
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
