/*
 * Runs a note move as a Task in two steps: execute does the move through NoteStorage.moveNotesTo
 * and returns its result, then onResult reports it in a toast and refreshes whichever screen is
 * showing. Both steps read the same fields, which the constructor sets. onResult expects the
 * Boolean that execute returned.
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
 * Moves the picked notes from store into the target folder. The category view then stays on the
 * folder they came from.
 */
final class NoteMoveListener
  implements Task
{
  final Context context;
  final String[] names;
  final NoteFolder store;
  final String target;
  final CategoryFragment category;
  final String source;

  NoteMoveListener(Context context, String[] names, NoteFolder store, String target, CategoryFragment category, String source)
  {
    this.context = context;
    this.names = names;
    this.store = store;
    this.target = target;
    this.category = category;
    this.source = source;
  }

  @Override
  public final Object execute()
  {
    return NoteStorage.moveNotesTo(context, names, store, target);
  }

  @Override
  public final void onResult(Object result)
  {
    // A result that is not a Boolean throws ClassCastException here; a null result counts as a
    // failure.
    Boolean success = (Boolean)result;
    if ((success != null) && (success.booleanValue())) {
      Toast.makeText(context, R.string.toast_deleted, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }
    // The cache is cleared whether the move succeeded or failed, and before any of the refresh
    // calls below.
    AppSettings.noteCache = null;
    // Only one refresh runs, in this order: the category view if one was given with a source
    // folder, else a BrowserActivity context, else a FiiNote context; with none of these nothing
    // is refreshed.
    if ((category != null) && (source != null))
    {
      category.selectCategory(source, true, true);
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
      // Reopens the note that is already open so the editor shows it after the move.
      fiiNote.openNote(fiiNote.getCurrentNote(), 0L, -1, null, -1, false, true);
    }
  }
}
