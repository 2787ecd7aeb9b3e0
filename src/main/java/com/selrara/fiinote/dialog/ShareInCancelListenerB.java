/*
 * Finishes the context when it is a ShareIn activity and the dialog is cancelled; other contexts
 * are left alone.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCancelListenerB implements DialogInterface.OnCancelListener
{

  final Context context;
  
  ShareInCancelListenerB(Context context)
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
