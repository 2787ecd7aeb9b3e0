/*
 * Cancels the dialog that was clicked, so any cancel listener on it runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogCancelListenerE implements DialogInterface.OnClickListener
{

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();    
  }
  
}
