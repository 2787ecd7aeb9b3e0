/*
 * Serves as the share dialog's OK button: cancelling runs ShareDialogCancelListener, which may
 * finish the activity.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogCancelListenerG implements DialogInterface.OnClickListener
{

  final ShareFileDialog owner;
  
  DialogCancelListenerG(ShareFileDialog owner)
  {
    this.owner=owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }

}
