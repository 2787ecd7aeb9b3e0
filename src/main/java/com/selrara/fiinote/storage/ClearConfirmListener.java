/*
 * On confirmation, starts ClearTask inside a progress dialog with a please-wait label. It passes
 * itself so the task can reach the context and the category.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.TaskProgressDialog;

final class ClearConfirmListener
  implements DialogInterface.OnClickListener
{
  final CategoryFragment category;
  final Context context;

  ClearConfirmListener(Context context, CategoryFragment category)
  {
    this.context = context;
    this.category = category;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    new TaskProgressDialog<>(context, R.string.please_wait_label, -1, new ClearTask(this)).show();
  }
}
