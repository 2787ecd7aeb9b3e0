/*
 * Moves the notes listed for a trash folder back into "##notes/" in the background, then reports
 * the outcome and refreshes the view.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;

final class MoveNotesTask
  implements Task
{
  final CategoryFragment category;
  final Context context;
  final String path;

  MoveNotesTask(Context context, String path, CategoryFragment category)
  {
    this.context = context;
    this.path = path;
    this.category = category;
  }

  @Override
  public final Object execute()
  {
    // The notes come from the trash store's listSpecialPaths(path), and moveNotesTo's Boolean
    // becomes the result. A null or false result counts as failure.
    return NoteStorage.moveNotesTo(context, NoteStorage.getTrashStore().listSpecialPaths(path), NoteStorage.getTrashStore(), "##notes/");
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
    // The shared note cache is dropped whatever the outcome.
    AppSettings.noteCache = null;
    if (category != null)
    {
      // In the category view, the trash folder is deleted once every note has moved, and selection
      // moves to "##notes/$$$$" followed by path.
      if ((success != null) && (success.booleanValue())) {
        NoteStorage.getTrashStore().deleteFolder(context, path);
      }
      category.selectCategory("##notes/$$$$" + path, true, false);
      return;
    }
    // Outside a category view, the browser refreshes, or else the editor reopens its current note.
    if ((context instanceof BrowserActivity))
    {
      ((BrowserActivity)context).refresh(false, true);
      return;
    }
    if ((context instanceof FiiNote)) {
      ((FiiNote)context).openNote(((FiiNote)context).getCurrentNote(), 0L, -1, null, -1, false, true);
    }
  }
}
