/*
 * Confirm handler that runs DeleteNotesTask in a progress dialog. It keeps the OptionClickListener
 * and the index of the chosen target folder.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TaskProgressDialog;

final class ConfirmDeleteListener
  implements DialogInterface.OnClickListener
{
  final OptionClickListener parent;
  final int position;

  ConfirmDeleteListener(OptionClickListener parent, int position)
  {
    this.parent = parent;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    new TaskProgressDialog<>(parent.context, R.string.please_wait_label, -1, new DeleteNotesTask(this)).show();
  }
}
