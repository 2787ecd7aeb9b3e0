package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.dialog.YearMonthDayDialog;

import java.util.Calendar;

/**
 * Switches the shared picker from editing the end to editing the start.
 */
final class StartDateClickListener implements View.OnClickListener {

    final DateRangePicker owner;

    StartDateClickListener(DateRangePicker owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing when start is already selected.
        if (!owner.isStartSelected) {
            owner.isStartSelected = !owner.isStartSelected;
            owner.updateLabelColors();
        	// Keep the day the picker currently shows as the inclusive end before the picker is
        	// reused for the start.
        	if (owner.picker instanceof YearMonthDayDialog) {
	            owner.selectedEnd.set(Calendar.YEAR, ((YearMonthDayDialog)owner.picker).getYear());
	            owner.selectedEnd.set(Calendar.MONTH, ((YearMonthDayDialog)owner.picker).getMonth());
	            owner.selectedEnd.set(Calendar.DATE, ((YearMonthDayDialog)owner.picker).getDay());
        	} else {
	            owner.selectedEnd.set(Calendar.YEAR, owner.picker.getDatePicker().getYear());
	            owner.selectedEnd.set(Calendar.MONTH, owner.picker.getDatePicker().getMonth());
	            owner.selectedEnd.set(Calendar.DATE, owner.picker.getDatePicker().getDayOfMonth());
        	}
            // Show the stored start date.
            owner.picker.updateDate(owner.selectedStart.get(Calendar.YEAR), owner.selectedStart.get(Calendar.MONTH), owner.selectedStart.get(Calendar.DATE));
        }
    }
}
