/*
 * When the progress dialog is shown, installs DialogButtonClickListener on its positive button, so
 * presses go straight to the stored listener as a BUTTON_POSITIVE click.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener
{

  final TaskProgressDialog dialog;
  final DialogInterface.OnClickListener listener;
  
  DialogShowListener(TaskProgressDialog dialog, DialogInterface.OnClickListener listener)
  {
    this.dialog=dialog;
    this.listener=listener;
  }
  
  @Override
  public void onShow(DialogInterface dialogi)
  {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogButtonClickListener(DialogShowListener.this));
  }

}
