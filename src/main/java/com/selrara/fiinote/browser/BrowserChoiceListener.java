/*
 * Applies a sort choice from a menu to the folder the browser activity shows. Each effective
 * choice clears the activity's filter text, filter type and intent data, stores a sort mode for
 * the folder through NoteStorage, refreshes the list and shows a toast.
 */
package com.selrara.fiinote.browser;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

final class BrowserChoiceListener implements MenuItemListener
{

  final CharSequence[] sequences;
  final BrowserActivity activity;
  final int choice;
  
  BrowserChoiceListener(BrowserActivity activity, CharSequence[] sequences, int choice)
  {
    this.activity=activity;
    this.sequences=sequences;
    this.choice=choice;
  }
  
  @Override
  public boolean onItemSelected(int id)
  {
    // An id past the end of sequences keeps the current sort index and passes the negation of the
    // choice's descending flag; an id equal to the current index changes nothing.
    if(id>=sequences.length)
    {
      activity.filterText=null;
      activity.filterType=-1;
      // Any exception from clearing the intent data is swallowed so the sort change still goes
      // ahead.
      try{activity.getIntent().setData(null);}catch(Exception e){};
      NoteStorage.storeForPath(activity.folderPath).setSortMode(activity, NoteStorage.stripFolder(activity.folderPath), NoteFolder.getSortIndex(choice),!NoteFolder.isDescending(choice));
      activity.refresh(false,false);
      Toast.makeText(activity,!NoteFolder.isDescending(choice)?R.string.toast_note_moved:R.string.toast_note_moved_locked,Toast.LENGTH_SHORT).show();
    }
    else if(id!=NoteFolder.getSortIndex(choice))
    {
      activity.filterText=null;
      activity.filterType=-1;
      try{activity.getIntent().setData(null);}catch(Exception e){};
      boolean passDefault;

      // The flag stored with a new index is the defaultEncrypt setting for index 0, true for index
      // 2 and false for the rest; the same flag picks the toast text.
      if(id==0)
        passDefault=AppSettings.get((Context)null).defaultEncrypt;
      else if(id==2)
        passDefault=true;
      else
        passDefault=false;

      NoteStorage.storeForPath(activity.folderPath).setSortMode(activity, NoteStorage.stripFolder(activity.folderPath),id,passDefault);
      // refresh
      activity.refresh(false, false);
      Toast.makeText(activity,!passDefault?R.string.toast_note_moved_locked:R.string.toast_note_moved,Toast.LENGTH_SHORT).show();
    }
    // True is returned for every id, including ones that change nothing.
    return true;
  }

  @Override
  public void onDismiss()
  {
    
  }

}
