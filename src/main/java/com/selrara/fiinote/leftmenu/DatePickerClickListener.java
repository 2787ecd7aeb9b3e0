/*
 * Opens a date picker seeded from the alarm being edited, where -1 in year, month or day means
 * that field is unset and today's value is kept. The calendar starts at the current moment, takes
 * each stored field in turn, and clamps a day that does not exist in the chosen month to that
 * month's last day. The dialog is stored on the editor and reports back through a DateSetListener
 * built from this listener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Calendar;

final class DatePickerClickListener implements View.OnClickListener {
    final AlarmEditor dialogHolder;
    final Activity activity;

    DatePickerClickListener(final AlarmEditor alarmEditor, final Activity activity) {
        this.dialogHolder = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!(this.dialogHolder.currentAlarm.day == -1 && this.dialogHolder.currentAlarm.month == -1)) {
            // Day 1 comes first whenever a month or day is stored, so that changing the month
            // cannot roll over: on the 31st, setting February would otherwise land in March.
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (this.dialogHolder.currentAlarm.year != -1) {
            c.set(Calendar.YEAR, this.dialogHolder.currentAlarm.year);
        }
        if (this.dialogHolder.currentAlarm.month != -1) {
            c.set(Calendar.MONTH, this.dialogHolder.currentAlarm.month);
        }
        if (this.dialogHolder.currentAlarm.day != -1) {
            c.set(Calendar.DAY_OF_MONTH, this.dialogHolder.currentAlarm.day);
            // A lenient Calendar rolls an overflowing day forward: day 31 in April reads back as
            // May 1, which differs from 31, so day 1 minus one day gives April 30.
            if (this.dialogHolder.currentAlarm.day != c.get(Calendar.DAY_OF_MONTH)) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        // The dialog is kept on the editor so other code can reach it after it is shown.
        this.dialogHolder.datePickerDialog = FileUtils.createDatePickerDialog(this.activity, new DateSetListener(this), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        this.dialogHolder.datePickerDialog.setTitle(R.string.select_date);
        this.dialogHolder.datePickerDialog.show();
    }
}
