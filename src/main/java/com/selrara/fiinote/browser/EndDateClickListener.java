/*
 * Switches the dialog from the start bound to the end bound when the end label is tapped; it does
 * nothing if the end is already active. The date now shown is first saved into selectedStart so it
 * survives the switch, then the dialog moves to selectedEnd.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.dialog.YearMonthDayDialog;

import java.util.Calendar;

final class EndDateClickListener implements View.OnClickListener {

    final DateRangePicker owner;

    EndDateClickListener(DateRangePicker owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.isStartSelected) {
            owner.isStartSelected = !owner.isStartSelected;
            owner.updateLabelColors();
        	if (owner.picker instanceof YearMonthDayDialog) {
	            owner.selectedStart.set(Calendar.YEAR, ((YearMonthDayDialog)owner.picker).getYear());
	            owner.selectedStart.set(Calendar.MONTH, ((YearMonthDayDialog)owner.picker).getMonth());
	            owner.selectedStart.set(Calendar.DATE, ((YearMonthDayDialog)owner.picker).getDay());
        	} else {
	            owner.selectedStart.set(Calendar.YEAR, owner.picker.getDatePicker().getYear());
	            owner.selectedStart.set(Calendar.MONTH, owner.picker.getDatePicker().getMonth());
	            owner.selectedStart.set(Calendar.DATE, owner.picker.getDatePicker().getDayOfMonth());
        	}
            // Values saved here keep their time fields; DateSetListener sets both bounds to
            // midnight on confirm.
            owner.picker.updateDate(owner.selectedEnd.get(Calendar.YEAR), owner.selectedEnd.get(Calendar.MONTH), owner.selectedEnd.get(Calendar.DATE));
        }
    }
}
