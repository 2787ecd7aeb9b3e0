/*
 * Reloads the current folder: pending list updates are cancelled first, then the folder's stored
 * settings are cleared and setFolder is called again with the same path.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class ReloadClickListener implements View.OnClickListener
{
  final BrowserActivity activity;
  
  ReloadClickListener(BrowserActivity activity)
  {
    this.activity=activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.cancelListUpdates();
    AppSettings.clear(activity.folderPath);
    activity.setFolder(activity.folderPath);
  }

}
