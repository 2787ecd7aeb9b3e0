/*
 * Saves the alarm being edited and then launches BrowserActivity with the PICK_PAGE action and a
 * fiinote_tool data URI. The result goes back to the host activity under request code 17.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AlarmStore;

final class PickPageClickListener implements View.OnClickListener {
  final AlarmEditor reminder;
  final Activity activity;

  PickPageClickListener(AlarmEditor reminderEditor, Activity hostActivity) {
    reminder = reminderEditor;
    activity = hostActivity;
  }

  @Override
  public final void onClick(View v) {
    // Only a FiiNote or CalendarActivity host continues; with any other activity the click does
    // nothing.
    if (!(activity instanceof FiiNote) && !(activity instanceof CalendarActivity)) {
      return;
    }
    // The picked time is applied and the alarm synced before AlarmStore saves it, so the saved
    // alarm holds the editor's latest values.
    reminder.applyPickedTime();
    reminder.syncAlarm();
    AlarmStore.getInstance().save(activity, reminder.currentAlarm);
    Intent pickIntent = new Intent(activity, BrowserActivity.class);
    pickIntent.setAction("com.selrara.fiinote.PICK_PAGE");
    pickIntent.setData(Uri.parse("fiinote_tool://0"));
    try {
      activity.startActivityForResult(pickIntent, 17);
    } catch (Exception e) {
    }
  }
}
