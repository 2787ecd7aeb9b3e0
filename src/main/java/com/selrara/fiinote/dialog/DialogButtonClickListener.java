/*
 * Routes a click on the progress dialog's positive button to the wrapped listener as a
 * BUTTON_POSITIVE click, with the TaskProgressDialog passed as the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;

final class DialogButtonClickListener implements View.OnClickListener
{

  final DialogShowListener wrapper;
  
  DialogButtonClickListener(DialogShowListener wrapper)
  {
    this.wrapper=wrapper;
  }
  
  @Override
  public void onClick(View v)
  {
    wrapper.listener.onClick(wrapper.dialog, DialogInterface.BUTTON_POSITIVE);
  }

}
