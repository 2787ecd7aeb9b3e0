/*
 * Moves the named notes out of a store to a target path, then shows the outcome in a toast and
 * redraws the screen that asked for it. execute does the move, and onResult reads its value as a
 * Boolean. onResult then clears the shared note cache and refreshes the category fragment if one
 * was given, else a browser or editor context.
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
 * Moves the notes of a folder into the target path chosen for it, then shows the target.
 */
final class MoveTargetListener
  implements Task
{
  final Context context;
  final String[] names;
  final NoteFolder store;
  final String target;
  final CategoryFragment category;

  MoveTargetListener(Context context, String[] names, NoteFolder store, String target, CategoryFragment category)
  {
    this.context = context;
    this.names = names;
    this.store = store;
    this.target = target;
    this.category = category;
  }

  @Override
  public final Object execute()
  {
    return NoteStorage.moveNotesTo(context, names, store, target);
  }

  @Override
  public final void onResult(Object result)
  {
    Boolean success = (Boolean)result;
    // A null result counts as a failure, the same as false.
    if ((success != null) && (success.booleanValue())) {
      Toast.makeText(context, R.string.toast_deleted, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }
    // Cleared so that note lists are rebuilt after the move.
    AppSettings.noteCache = null;
    // These checks run in order, and only the first match is refreshed.
    if (category != null)
    {
      category.selectCategory(target, true, true);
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
