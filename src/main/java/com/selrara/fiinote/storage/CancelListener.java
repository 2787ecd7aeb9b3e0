package com.selrara.fiinote.storage;

import android.content.DialogInterface;

/**
 * Closes the dialog without doing anything else.
 */
final class CancelListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
