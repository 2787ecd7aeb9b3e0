/*
 * Dispatches the browser's menu items to actions on the activity and clears the anchor view's
 * selected state when the menu closes. Ids arrive one higher than the values matched, so they are
 * shifted down first; the reload item opens a SpinnerDialog whose button reloads the folder
 * through ReloadClickListener.
 */
package com.selrara.fiinote.browser;

import com.wallet.univer.R;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.commonviews.ItemMenuAdapter;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.SpinnerDialog;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.nm.FavNotifier;

final class BrowserMenuListener implements MenuItemListener
{

  final BrowserActivity activity;
  final View view;
  
  BrowserMenuListener(BrowserActivity activity, View view)
  {
    this.activity=activity;
    this.view=view;
  }
  
  @Override
  public boolean onItemSelected(int id)
  {
    // After the shift, id 1 becomes 0 and opens the login dialog; ids 8 to 13 and anything above
    // 16 match no branch.
    id--;
    if(id==0)
      LoginDialog.showDialog(activity,0);
    else if(id==1)
      activity.refreshList();
    else if(id==2)
      activity.createNote();
    else if(id==3)
      new SpinnerDialog(activity,activity.folderPath,new ReloadClickListener(activity)).show();
    else if(id==4)
      new ItemMenuAdapter(activity).show(view);
    else if(id==5)
      activity.openCalendar(-1,-1,-1,false);
    else if(id==6)
    {
      // The lock screen gets the root folder and the remaining path, both derived from folderPath.
      activity.lockScreen.start(NoteStorage.rootFolder(activity.folderPath),NoteStorage.stripFolder(activity.folderPath));
    }
    else if(id==7)
    {
      activity.scrollLayout.showPanel(R.layout.account_panel, true, true, null);
      new LeftMenuPanel3(activity,false);
    }
    else if(id==14)
    {
      // Flips the global show-hidden setting, then invalidateViews redraws the visible rows under
      // the new value.
      AppSettings.setShowHidden(!AppSettings.get((Context)null).showHidden);
      activity.listView.invalidateViews();
    }
    else if(id==16)
    {
      // Toggles the folder as a favorite: an existing favorite is cancelled, otherwise it is added
      // and the result of addFavorite goes to createAlarmNotification.
      if(FavNotifier.isFavorite(activity, activity.folderPath))
        FavNotifier.cancelFavorite(activity, activity.folderPath);
      else
        FavNotifier.createAlarmNotification(activity, activity.folderPath, FavNotifier.addFavorite(activity, activity.folderPath,true), true);
    }
    else if(id==15)
      ShortcutHelper.addFolderShortcut(activity, activity.folderPath);
    // True is returned for every id, including unmatched ones.
    return true;
  }

  @Override
  public void onDismiss()
  {
    view.setSelected(false);
    
  }

}
