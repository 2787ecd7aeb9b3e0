/*
 * Finishes the share-in activity when the dialog is cancelled; for any other context, cancelling
 * does nothing more.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCancelListenerA implements DialogInterface.OnCancelListener
{
  final Context context;
  
  ShareInCancelListenerA(Context context)
  {
    this.context=context;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    if(context instanceof ShareIn)
      ((ShareIn)context).finish();
  }

}
