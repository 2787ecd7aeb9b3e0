/*
 * Applies a confirmed date to the DateRangePicker. It reads the date from the dialog
 * (YearMonthDayDialog getters or its DatePicker) into the active bound and sets both bounds to
 * midnight. It then makes the end exclusive again and repairs an empty or inverted range. The
 * result goes into the caller's calendars before the listener runs.
 */
package com.selrara.fiinote.browser;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.selrara.fiinote.dialog.YearMonthDayDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final DateRangePicker owner;
    final View.OnClickListener listener;

    DateSetListener(DateRangePicker owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The year, month and day arguments are not used; the values are read from the dialog
        // itself.
        if (owner.isStartSelected) {
            if (owner.picker instanceof YearMonthDayDialog) {
                owner.selectedStart.set(Calendar.YEAR, ((YearMonthDayDialog)owner.picker).getYear());
                owner.selectedStart.set(Calendar.MONTH, ((YearMonthDayDialog)owner.picker).getMonth());
                owner.selectedStart.set(Calendar.DATE, ((YearMonthDayDialog)owner.picker).getDay());
            } else {
                owner.selectedStart.set(Calendar.YEAR, owner.picker.getDatePicker().getYear());
                owner.selectedStart.set(Calendar.MONTH, owner.picker.getDatePicker().getMonth());
                owner.selectedStart.set(Calendar.DATE, owner.picker.getDatePicker().getDayOfMonth());
            }
        } else {
            if (owner.picker instanceof YearMonthDayDialog) {
                owner.selectedEnd.set(Calendar.YEAR, ((YearMonthDayDialog)owner.picker).getYear());
                owner.selectedEnd.set(Calendar.MONTH, ((YearMonthDayDialog)owner.picker).getMonth());
                owner.selectedEnd.set(Calendar.DATE, ((YearMonthDayDialog)owner.picker).getDay());
            } else {
                owner.selectedEnd.set(Calendar.YEAR, owner.picker.getDatePicker().getYear());
                owner.selectedEnd.set(Calendar.MONTH, owner.picker.getDatePicker().getMonth());
                owner.selectedEnd.set(Calendar.DATE, owner.picker.getDatePicker().getDayOfMonth());
            }
        }
        // Midnight on both bounds makes the before() check below compare whole days.
        owner.selectedStart.set(Calendar.HOUR_OF_DAY, 0);
        owner.selectedStart.set(Calendar.MINUTE, 0);
        owner.selectedStart.set(Calendar.SECOND, 0);
        owner.selectedStart.set(Calendar.MILLISECOND, 0);
        owner.selectedEnd.set(Calendar.HOUR_OF_DAY, 0);
        owner.selectedEnd.set(Calendar.MINUTE, 0);
        owner.selectedEnd.set(Calendar.SECOND, 0);
        owner.selectedEnd.set(Calendar.MILLISECOND, 0);
        // Back to an exclusive end: a chosen last day N becomes day N+1 at midnight.
        owner.selectedEnd.add(Calendar.DATE, 1);

        // The start must be strictly before the end. When editing the start, the end moves to
        // tomorrow at midnight; if the start is still not earlier, it becomes the day before that
        // end. E.g. start day 20, end day 15 and today day 12 end up as start 12, end 13.
        if (!owner.selectedStart.before(owner.selectedEnd)) {
            if (owner.isStartSelected) {
                owner.selectedEnd = new GregorianCalendar();
                owner.selectedEnd.set(Calendar.HOUR_OF_DAY, 0);
                owner.selectedEnd.set(Calendar.MINUTE, 0);
                owner.selectedEnd.set(Calendar.SECOND, 0);
                owner.selectedEnd.set(Calendar.MILLISECOND, 0);
                owner.selectedEnd.add(Calendar.DATE, 1);
                if (!owner.selectedStart.before(owner.selectedEnd)){
                    owner.selectedStart.setTime(owner.selectedEnd.getTime());
                    owner.selectedStart.add(Calendar.DATE, -1);
                }
            } else {
                // When editing the end, the start is pulled to one day before it, which gives a
                // one-day range.
                owner.selectedStart.setTime(owner.selectedEnd.getTime());
                owner.selectedStart.add(Calendar.DATE, -1);
            }
        }

        // setTime writes into the calendar objects the caller passed in, so the caller sees the
        // new range through its own references.
        owner.startDate.setTime(owner.selectedStart.getTime());
        owner.endDate.setTime(owner.selectedEnd.getTime());

        listener.onClick(view);
    }
}
