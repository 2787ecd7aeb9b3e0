/*
 * A DatePickerDialog that keeps its own copy of the picked year, month and day. The copy starts
 * from the constructor values and is updated on each picker change, so callers can read the
 * current choice through the getters.
 */
package com.selrara.fiinote.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public final class YearMonthDayDialog extends DatePickerDialog
{
	private int year;
	/**
	 * Month as the picker reports it, counted from 0 as DatePicker does.
	 */
	private int month;
	private int day;

	public YearMonthDayDialog(final Context context, final OnDateSetListener callBack, final int year, final int monthOfYear, final int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.year = year;
		month = monthOfYear;
		day = dayOfMonth;
	}

	public final int getYear() {
		return year;
	}
	
	public final int getMonth() {
		return month;
	}
	
	public final int getDay() {
		return day;
	}

	@Override
	public final void onDateChanged(final DatePicker view, final int year, final int month, final int day) {
		// The super call comes first so the dialog's own date handling still runs before the copy
		// is updated.
		super.onDateChanged(view, year, month, day);
		this.year = year; this.month = month; this.day = day;
	}
}
