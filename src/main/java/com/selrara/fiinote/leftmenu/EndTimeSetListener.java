/*
 * Applies a picked end time to the current alarm by turning it into a duration from the start,
 * then refreshes the time texts and the repeat toggle.
 */
package com.selrara.fiinote.leftmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.storage.AppFormats;

final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
  final EndTimeClickListener parent;

  EndTimeSetListener(EndTimeClickListener timeClickListener) {
    parent = timeClickListener;
  }

  @Override
  public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
    // With no start yet, the picked time becomes the start with zero duration.
    if (parent.reminder.currentAlarm.hour == -1) {
      parent.reminder.currentAlarm.hour = hour;
      parent.reminder.currentAlarm.minute = minute;
      parent.reminder.currentAlarm.durationMinutes = 0;
    } else {
      // An end time more than 255 minutes after the start becomes the new start instead.
      int duration = hour * 60 + minute - (parent.reminder.currentAlarm.hour * 60 + parent.reminder.currentAlarm.minute);
      // Example: start 10:00 and end 14:30 give 270 minutes, so 14:30 becomes the start with
      // duration 0; an end of 12:00 gives 120, which is kept.
      if (duration > 255) {
        parent.reminder.currentAlarm.hour = hour;
        parent.reminder.currentAlarm.minute = minute;
        parent.reminder.currentAlarm.durationMinutes = 0;
      } else if (duration < 0) {
        // A negative difference means the end lies past midnight, and adding 1440 minutes wraps
        // it. For example, start 23:30 and end 00:45 give 75.
        int wrappedDuration = hour * 60 + minute + 1440 - (parent.reminder.currentAlarm.hour * 60 + parent.reminder.currentAlarm.minute);
        if (wrappedDuration > 255) {
          parent.reminder.currentAlarm.hour = hour;
          parent.reminder.currentAlarm.minute = minute;
          parent.reminder.currentAlarm.durationMinutes = 0;
        } else {
          parent.reminder.currentAlarm.durationMinutes = wrappedDuration;
        }
      } else {
        parent.reminder.currentAlarm.durationMinutes = duration;
      }
    }
    parent.reminder.dateSummaryText.setText(parent.reminder.currentAlarm.getTimeLabel());
    parent.reminder.timeText.setText(FileUtils.formatTime(parent.reminder.currentAlarm.hour,
        parent.reminder.currentAlarm.minute, AppFormats.get().use12Hour));
    // isValid is checked again after the change, so the repeat toggle follows the updated alarm.
    parent.reminder.repeatToggle.setEnabled(parent.reminder.currentAlarm.isValid());
  }
}
