/*
 * Applies a picked start time to the current alarm while trying to keep the old end time, then
 * refreshes the time texts and the repeat toggle.
 */
package com.selrara.fiinote.leftmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.storage.AppFormats;

final class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
  final StartTimeClickListener parent;

  StartTimeSetListener(StartTimeClickListener timeClickListener) {
    parent = timeClickListener;
  }

  @Override
  public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
    // Without an earlier start, the picked time is taken as it is, with zero duration.
    if (parent.reminder.currentAlarm.hour == -1) {
      parent.reminder.currentAlarm.hour = hour;
      parent.reminder.currentAlarm.minute = minute;
      parent.reminder.currentAlarm.durationMinutes = 0;
    } else {
      // Keep the previous end time; the duration wraps past midnight and is dropped above 255 minutes.
      int oldStartTotal = parent.reminder.currentAlarm.hour * 60 + parent.reminder.currentAlarm.minute;
      // The old end is the start plus durationMinutes, computed before the start is overwritten.
      int oldEndTotal = oldStartTotal + parent.reminder.currentAlarm.durationMinutes;
      parent.reminder.currentAlarm.hour = hour;
      parent.reminder.currentAlarm.minute = minute;
      int newStartTotal = parent.reminder.currentAlarm.hour * 60 + parent.reminder.currentAlarm.minute;
      int diff = oldEndTotal - newStartTotal;
      // Example: for an old alarm from 10:00 to 11:00, a new start of 06:00 gives 300, which is
      // over 255, so the duration becomes 0. A new start of 10:30 keeps 30.
      if (diff > 255) {
        parent.reminder.currentAlarm.durationMinutes = 0;
      } else if (diff < 0) {
        // A negative difference means the new start lies after the old end, so the end is moved to
        // the next day. For example, old 00:10 to 00:20 with a new start of 23:50 gives -1410 +
        // 1440 = 30.
        oldEndTotal += 1440;
        diff = oldEndTotal - newStartTotal;
        if (diff > 255) {
          parent.reminder.currentAlarm.durationMinutes = 0;
        } else {
          parent.reminder.currentAlarm.durationMinutes = diff;
        }
      } else {
        parent.reminder.currentAlarm.durationMinutes = diff;
      }
    }
    parent.reminder.dateSummaryText.setText(parent.reminder.currentAlarm.getTimeLabel());
    parent.reminder.timeText.setText(FileUtils.formatTime(parent.reminder.currentAlarm.hour,
        parent.reminder.currentAlarm.minute, AppFormats.get().use12Hour));
    parent.reminder.repeatToggle.setEnabled(parent.reminder.currentAlarm.isValid());
  }
}
