/*
 * Finishes the activity when the share dialog is cancelled, but only if finishWhenCancel was set;
 * since OK and Share both call cancel, those presses end here as well.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

final class ShareDialogCancelListener  implements DialogInterface.OnCancelListener
{

  final ShareFileDialog owner;
  final boolean finishWhenCancel;
  final Activity activity;
  
  ShareDialogCancelListener(ShareFileDialog owner, boolean finishWhenCancel, Activity activity)
  {
    this.owner=owner;
    this.finishWhenCancel=finishWhenCancel;
    this.activity=activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    if(finishWhenCancel)
      activity.finish();
  }

}
