/*
 * Delayed step for a tap in selection mode: clears the row's pressed look, flips the adapter's
 * checked flag for that position, redraws the list and updates the activity's count.
 */
package com.selrara.fiinote.browser;

import android.view.View;

final class UnpressRunnable implements Runnable
{

  final BookmarkItemClickListener listener;
  final int position;
  
  UnpressRunnable(BookmarkItemClickListener l, int position)
  {
    listener=l;
    this.position=position;
  }
  
  @Override
  public void run()
  {
    // The view is null when the row has scrolled out of sight; the checked flag is still toggled
    // in that case.
    View v=listener.activity.listView.getChildAt(position-listener.activity.listView.getFirstVisiblePosition());
    if(v!=null)
      v.setPressed(false);
    
    listener.activity.adapter.checked[position]=!listener.activity.adapter.checked[position];
    listener.activity.listView.invalidateViews();
    
    listener.activity.updateCount();
    
  }
}
