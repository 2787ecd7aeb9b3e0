/*
 * Writes the date chosen in a date picker into the shared alarm being edited, then refreshes the
 * date label, the repeat toggle and the date button.
 */
package com.selrara.fiinote.leftmenu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.notes.AlarmData;
import com.wallet.univer.R;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
  final DatePickerClickListener host;

  DateSetListener(DatePickerClickListener datePickerHost) {
    host = datePickerHost;
  }

  @Override
  public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    AlarmData currentAlarm = host.dialogHolder.currentAlarm;
    // Clearing weekDays first turns the alarm into a one-time date, which is why the button text
    // becomes date_once.
    currentAlarm.weekDays = 0;
    currentAlarm.year = year;
    currentAlarm.month = monthOfYear;
    currentAlarm.day = dayOfMonth;
    host.dialogHolder.dateText.setText(host.dialogHolder.currentAlarm.getTitle());
    host.dialogHolder.repeatToggle.setEnabled(host.dialogHolder.currentAlarm.isValid());
    host.dialogHolder.dateButton.setText(R.string.date_once);
  }
}
