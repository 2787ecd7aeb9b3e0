/*
 * Counts the items in the notes, archive and trash stores in the background and shows the total in
 * an info dialog.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.Task;

final class ItemCountTask
  implements Task
{
  final Context context;

  ItemCountTask(Context context)
  {
    this.context = context;
  }

  private Integer computeCount()
  {
    // The three counts are taken while holding NoteStorage.lock, so no other holder of that lock
    // changes the stores in between.
    synchronized (NoteStorage.lock)
    {
      return NoteStorage.getNotesStore().countItems(context) + NoteStorage.getArchiveStore().countItems(context) + NoteStorage.getTrashStore().countItems(context);
    }
  }

  @Override
  public final Object execute()
  {
    return computeCount();
  }

  @Override
  public final void onResult(Object result)
  {
    Integer count = (Integer)result;
    // Every %s in the text is replaced by the count; a null result shows 0.
    DialogUtils.showInfoDialog(context, R.string.notice_title, context.getString(R.string.items_count).replace("%s", count == null ? "0" : count.toString()));
  }
}
