package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
  final AlarmEditor reminder;

  ResetClickListener(AlarmEditor reminderEditor) {
    reminder = reminderEditor;
  }

  @Override
  public final void onClick(View v) {
    // The alarm is reset before its timers, and repeat is re-evaluated last against the reset
    // alarm.
    AlarmEditor.resetAlarm(reminder);
    AlarmEditor.resetTimers(reminder);
    reminder.titleView.setVisibility(View.GONE);
    reminder.contentView.setVisibility(View.VISIBLE);
    reminder.clearButton.setVisibility(View.VISIBLE);
    reminder.repeatToggle.setEnabled(reminder.currentAlarm.isValid());
  }
}
