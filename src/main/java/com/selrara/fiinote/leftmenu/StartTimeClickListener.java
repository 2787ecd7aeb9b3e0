/*
 * Opens a time picker for the alarm's start, and StartTimeSetListener applies the chosen time to
 * the editor's current alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.selrara.fiinote.storage.AppFormats;
import com.wallet.univer.R;

import java.util.Calendar;

final class StartTimeClickListener implements View.OnClickListener {
  final AlarmEditor reminder;
  final Activity activity;

  StartTimeClickListener(AlarmEditor reminderEditor, Activity hostActivity) {
    reminder = reminderEditor;
    activity = hostActivity;
  }

  @Override
  public final void onClick(View v) {
    Calendar timeCalendar = Calendar.getInstance();
    // An hour of -1 means no time is set, so the picker opens at the current time; otherwise it
    // opens at the alarm's start.
    if (reminder.currentAlarm.hour != -1) {
      timeCalendar.set(Calendar.HOUR_OF_DAY, reminder.currentAlarm.hour);
      timeCalendar.set(Calendar.MINUTE, reminder.currentAlarm.minute);
    }
    // The last argument selects 24-hour display unless the app format uses 12-hour.
    TimePickerDialog timeDialog = new TimePickerDialog(activity,
        new StartTimeSetListener(this),
        timeCalendar.get(Calendar.HOUR_OF_DAY),
        timeCalendar.get(Calendar.MINUTE),
        !AppFormats.get().use12Hour);
    timeDialog.setTitle(R.string.start_time);
    timeDialog.setIcon(android.R.drawable.ic_popup_reminder);
    timeDialog.show();
  }
}
