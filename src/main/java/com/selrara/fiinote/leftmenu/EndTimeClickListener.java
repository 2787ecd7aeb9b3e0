/*
 * Opens a time picker for the end of the alarm, and EndTimeSetListener applies the chosen time
 * back to the editor's current alarm.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.selrara.fiinote.storage.AppFormats;

import java.util.Calendar;

final class EndTimeClickListener implements View.OnClickListener {
  final AlarmEditor reminder;
  final Activity activity;

  EndTimeClickListener(AlarmEditor reminderEditor, Activity hostActivity) {
    reminder = reminderEditor;
    activity = hostActivity;
  }

  @Override
  public final void onClick(View v) {
    Calendar timeCalendar = Calendar.getInstance();
    // An hour of -1 marks an alarm with no time yet, so the picker starts at the current time.
    // Otherwise it starts at start plus durationMinutes, and Calendar carries any overflow into
    // the next hour or day.
    if (reminder.currentAlarm.hour != -1) {
      timeCalendar.set(Calendar.HOUR_OF_DAY, reminder.currentAlarm.hour);
      timeCalendar.set(Calendar.MINUTE, reminder.currentAlarm.minute);
      timeCalendar.add(Calendar.MINUTE, reminder.currentAlarm.durationMinutes);
    }
    // The last argument selects 24-hour display unless the app format asks for 12-hour.
    TimePickerDialog timeDialog = new TimePickerDialog(activity,
        new EndTimeSetListener(this),
        timeCalendar.get(Calendar.HOUR_OF_DAY),
        timeCalendar.get(Calendar.MINUTE),
        !AppFormats.get().use12Hour);
    timeDialog.setTitle(R.string.end_time);
    timeDialog.setIcon(android.R.drawable.ic_dialog_info);
    timeDialog.show();
  }
}
