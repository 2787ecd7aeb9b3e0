package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
  final AlarmEditor reminder;

  ResetClickListener(AlarmEditor reminderEditor) {
    reminder = reminderEditor;
  }

  @Override
  public final void onClick(View v) {
    // The picked time is taken first, since the picker no longer applies in the detail view;
    // repeat is re-evaluated last.
    reminder.applyPickedTime();
    reminder.noTimeSet = true;
    reminder.titleView.setVisibility(View.GONE);
    reminder.contentView.setVisibility(View.VISIBLE);
    reminder.clearButton.setVisibility(View.VISIBLE);
    reminder.repeatToggle.setEnabled(reminder.currentAlarm.isValid());
  }
}
