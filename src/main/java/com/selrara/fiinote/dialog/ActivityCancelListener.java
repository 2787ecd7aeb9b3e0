/*
 * On cancel, resets all note storage, tells the activity through onDismissed when it implements
 * OnLockDismissListener, and finishes it.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.storage.NoteStorage;

final class ActivityCancelListener implements DialogInterface.OnCancelListener
{

  final Activity activity;
  
  ActivityCancelListener(Activity activity)
  {
    this.activity=activity;
  }
  
  @Override
  public void onCancel(DialogInterface di)
  {
    // The storage reset runs before the dismissal callback and before finish, so both see the
    // reset state.
    NoteStorage.resetAll();
    if(activity instanceof OnLockDismissListener)
      ((OnLockDismissListener)activity).onDismissed();
    activity.finish();
  }
  
}
