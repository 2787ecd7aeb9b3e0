/*
 * Handles taps on rows of the browser list and routes each tap by the activity's current mode.
 * When the activity was started to pick a page (pickTitleRes non-zero), a named, unlocked row is
 * handed back to the caller through the intent's extras and the activity finishes. In selection
 * mode, a tap on a folder row has its checked flag flipped a moment later by UnpressRunnable.
 * Otherwise the row opens a calendar day, switches folder, creates a note, changes the filter or
 * opens its note.
 */
package com.selrara.fiinote.browser;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.storage.AppSettings;

import java.util.Calendar;
import java.util.Date;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener
{

  final BrowserActivity activity;
  
  BookmarkItemClickListener(BrowserActivity activity)
  {
    this.activity=activity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> list, View view, int position, long id)
  {
    // A null entry for the position ends the handling with no effect.
    ListEntry item=activity.adapter.getEntry(position);
    if(item!=null)
    {
      if(activity.pickTitleRes!=0)
      {
        // Only rows with a non-empty file name whose entry is absent or unlocked can be picked;
        // other taps in pick mode are ignored.
        if(item.fileName!=null&&item.fileName.length()!=0&&(item.entry==null||!item.entry.locked))
        {
          // getChildAt counts only visible children, so the adapter position is offset by the
          // first visible position; e.g. position 12 with first visible 10 is child 2.
          View v=activity.listView.getChildAt(position-activity.listView.getFirstVisiblePosition());
          if(v!=null)
            v.setPressed(true);
          if(activity.filterType==4)
          {
            activity.getIntent().putExtra("BOOKMARK_PAGE",item.fileName);
            if(item.entry==null)
            {
              // A negative index encodes a position as -index-1, so -1 gives 0 and -3 gives 2; a
              // non-negative index adds no BOOKMARK_INDEX extra.
              if(item.index<0)
                activity.getIntent().putExtra("BOOKMARK_INDEX",-item.index-1);
            }
            activity.setResult(Activity.RESULT_OK,activity.getIntent());
            activity.release();
            activity.finish();
          }
          else
          {
            activity.getIntent().putExtra("BOOKMARK_PAGE",item.fileName);
            activity.setResult(Activity.RESULT_OK,activity.getIntent());
            activity.release();
            activity.finish();
          }
        }
      }
      else
      {
        if(activity.selectionMode)
        {
          if(item.isFolder())
          {
            UnpressRunnable unpress=new UnpressRunnable(BookmarkItemClickListener.this,position);
            // The toggle waits 125 ms so the row can show as pressed before UnpressRunnable clears
            // that and flips its checked flag.
            activity.listView.postDelayed(unpress,125);
          }
        }
        else
        {
          View v=activity.listView.getChildAt(position-activity.listView.getFirstVisiblePosition());
          if(v!=null)
            v.setPressed(true);
          if(item.alarm!=null)
          {
            // Year -1 marks an alarm without a stored day; its date then comes from getDate, and a
            // null date opens nothing.
            if(item.alarm.year!=-1)
            {
              activity.openCalendar(item.alarm.year,item.alarm.month,item.alarm.day,false);
            }
            else
            {
              Date d=item.alarm.getDate();
              if(d!=null)
              {
                Calendar cal=Calendar.getInstance();
                cal.setTime(d);
                activity.openCalendar(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    false);
              }
            }
          }
          else if(item.fileName==null)
          {
            // A row without a file name switches to its folder only when its title is empty.
            if(item.title.length()==0)
            {
              activity.switchFolder(item.folder,-1);
              activity.refreshTheme();
            }
          }
          else if(item.fileName.length()==0)
          {
            // An empty file name marks an action row: with a positive count it switches to filter
            // type 7, otherwise it creates a note.
            if(item.count>0)
              activity.setFilterType(7);
            else
              activity.createNote();
          }
          else
          {
            // The sort mode, page and index are remembered only for filter types outside 5 to 7
            // and 9 to 15; e.g. type 8 is saved and type 12 is not. lastIndex uses the same
            // -index-1 decoding, or -1 when the index is not negative.
            if(activity.filterType!=5&&activity.filterType!=6&&activity.filterType!=7
                &&(activity.filterType<9||activity.filterType>15))
            {
              AppSettings.lastSortMode=activity.filterType;
              AppSettings.lastBookmarkPage=activity.filterText;
              AppSettings.lastIndex=item.index<0?-item.index-1:-1;
            }
            activity.openNote(item.fileName);
          }
        }
      }
    }    
  }

}
