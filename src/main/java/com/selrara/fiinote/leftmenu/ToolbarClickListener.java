/*
 * Syncs the alarm being edited, then calls togglePanel(true) on the panel holder of the host
 * activity when that host is FiiNote, CalendarActivity or BrowserActivity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ToolbarClickListener implements View.OnClickListener {
  final AlarmEditor reminder;
  final Activity activity;

  ToolbarClickListener(AlarmEditor reminderEditor, Activity hostActivity) {
    reminder = reminderEditor;
    activity = hostActivity;
  }

  @Override
  public final void onClick(View v) {
    // The sync comes first, so the alarm holds the editor's values before the panel changes.
    reminder.syncAlarm();
    // Any other activity type gets only the sync.
    if (activity instanceof FiiNote) {
      ((FiiNote) activity).dataCache.togglePanel(true);
    } else if (activity instanceof CalendarActivity) {
      ((CalendarActivity) activity).pageView.togglePanel(true);
    } else if (activity instanceof BrowserActivity) {
      ((BrowserActivity) activity).scrollLayout.togglePanel(true);
    }
  }
}
