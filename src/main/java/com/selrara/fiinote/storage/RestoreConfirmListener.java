/*
 * Confirm handler that drops the shared note cache and runs RestoreTask2 in a progress dialog. It
 * passes itself so the task can reach the names, store, category and folder paths.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.TaskProgressDialog;

final class RestoreConfirmListener
  implements DialogInterface.OnClickListener
{
  final CategoryFragment category;
  final Context context;
  final String[] names;
  final String[] paths;
  final NoteFolder store;

  RestoreConfirmListener(Context context, String[] names, NoteFolder store, CategoryFragment category, String[] paths)
  {
    this.context = context;
    this.names = names;
    this.store = store;
    this.category = category;
    this.paths = paths;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The cache is dropped here, before the task starts, not in the task's result handler.
    AppSettings.noteCache = null;
    new TaskProgressDialog<>(context, R.string.please_wait_label, -1, new RestoreTask2(this)).show();
  }
}
