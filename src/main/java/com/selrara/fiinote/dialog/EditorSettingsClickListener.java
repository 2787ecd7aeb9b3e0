/*
 * Opens the payment dialog on click; the flag passed is true unless the saved paymentMode is
 * exactly 1, e.g. modes 0 and 2 both pass true.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.BillingDialog;
import com.selrara.fiinote.storage.AppSettings;

final class EditorSettingsClickListener implements DialogInterface.OnClickListener
{

  final Activity activity;
  
  EditorSettingsClickListener(Activity activity)
  {
    this.activity=activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    BillingDialog.showPayment(activity,AppSettings.get(activity).paymentMode!=1);
  }

}
