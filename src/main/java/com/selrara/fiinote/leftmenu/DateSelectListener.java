/*
 * Writes a multi-choice dialog's choices into the editor's currentAlarm. The low seven bits of the
 * mask built from select become weekDays; when they are all clear, entries 7 and 8 choose a
 * monthly or yearly repeat, and with neither set the alarm fires once. Unset date fields are
 * filled from today's date through java.util.Calendar, and a day past the month's end is clamped
 * to its last day. dateButton and dateText are then refreshed and the dialog is dismissed.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Calendar;

final class DateSelectListener implements OnClickListener {
    final MultiChoiceDialogListener dialog;

    /**
     * Checked state for each dialog entry. Indices 7 and 8 are read directly, so it needs at least
     * nine entries.
     */
    final boolean[] select;

    DateSelectListener(MultiChoiceDialogListener multiChoiceDialogListener, boolean[] zArr) {
        this.dialog = multiChoiceDialogListener;
        this.select = zArr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.editor.currentAlarm.weekDays = FileUtils.toMask(this.select) & 127;
        boolean b = this.dialog.editor.currentAlarm.weekDays != 0;
        // A weekly repeat keeps no fixed date, so day, month and year are all cleared to -1.
        if (b) {
            AlarmData alarmData = this.dialog.editor.currentAlarm;
            AlarmData alarmData2 = this.dialog.editor.currentAlarm;
            this.dialog.editor.currentAlarm.day = -1;
            alarmData2.month = -1;
            alarmData.year = -1;
            this.dialog.editor.dateButton.setText(R.string.date_once);
        } else {
            Calendar lc = Calendar.getInstance();
            if (this.select[7] || this.select[8]) {
                this.dialog.editor.currentAlarm.year = -1;
                if (this.select[7]) {
                    this.dialog.editor.currentAlarm.month = -1;
                    if (this.dialog.editor.currentAlarm.day == -1) {
                        this.dialog.editor.currentAlarm.day = lc.get(Calendar.DAY_OF_MONTH);
                    }
                    this.dialog.editor.dateButton.setText(R.string.repeat_monthly);
                } else {
                    this.dialog.editor.dateButton.setText(R.string.repeat_yearly);
                    // Moving to the 1st before the month changes keeps a today of the 31st from
                    // rolling into the following month. It also makes a set month with no day
                    // default to the 1st.
                    if (this.dialog.editor.currentAlarm.day != -1 || this.dialog.editor.currentAlarm.month != -1) {
                        lc.set(Calendar.DAY_OF_MONTH, 1);
                    }
                    if (this.dialog.editor.currentAlarm.month == -1) {
                        this.dialog.editor.currentAlarm.month = lc.get(Calendar.MONTH);
                    } else {
                        lc.set(Calendar.MONTH, this.dialog.editor.currentAlarm.month);
                    }
                    if (this.dialog.editor.currentAlarm.day == -1) {
                        this.dialog.editor.currentAlarm.day = lc.get(Calendar.DAY_OF_MONTH);
                    } else {
                        lc.set(Calendar.DAY_OF_MONTH, this.dialog.editor.currentAlarm.day);
                        // Day overflowed into the next month: clamp to the last day of the month
                        if (this.dialog.editor.currentAlarm.day != lc.get(Calendar.DAY_OF_MONTH)) {
                            // Example: month 1 (February, since Calendar months start at 0) with
                            // day 31 rolls into March. The calendar goes back to the 1st, steps
                            // back one day, and stores 28 or 29.
                            lc.set(Calendar.DAY_OF_MONTH, 1);
                            lc.add(Calendar.DAY_OF_MONTH, -1);
                            this.dialog.editor.currentAlarm.day = lc.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                }
            } else {
                this.dialog.editor.dateButton.setText(R.string.date_once);
                // Fields are filled only when a day is set but the year or month is missing: the
                // year comes from today, and the month from today if it is absent. Otherwise the
                // date is kept as it is.
                if (this.dialog.editor.currentAlarm.day != -1 && (this.dialog.editor.currentAlarm.year == -1 || this.dialog.editor.currentAlarm.month == -1)) {
                    lc.set(Calendar.DAY_OF_MONTH, 1);
                    this.dialog.editor.currentAlarm.year = lc.get(Calendar.YEAR);
                    if (this.dialog.editor.currentAlarm.month == -1) {
                        this.dialog.editor.currentAlarm.month = lc.get(Calendar.MONTH);
                    } else {
                        lc.set(Calendar.MONTH, this.dialog.editor.currentAlarm.month);
                    }
                    lc.set(Calendar.DAY_OF_MONTH, this.dialog.editor.currentAlarm.day);
                    if (this.dialog.editor.currentAlarm.day != lc.get(Calendar.DAY_OF_MONTH)) {
                        lc.set(Calendar.DAY_OF_MONTH, 1);
                        lc.add(Calendar.DAY_OF_MONTH, -1);
                        this.dialog.editor.currentAlarm.day = lc.get(Calendar.DAY_OF_MONTH);
                    }
                }
            }
        }
        this.dialog.editor.dateText.setText(this.dialog.editor.currentAlarm.getTitle());
        // This dismisses the DialogInterface parameter, which shadows the dialog field.
        dialog.dismiss();
    }
}
