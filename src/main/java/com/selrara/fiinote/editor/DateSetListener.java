/*
 * Reacts to a date chosen in a date picker by selecting the note for that date. It compares the
 * choice with the year, month and day the picker was opened with.
 */
package com.selrara.fiinote.editor;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.storage.NoteStorage;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	final FiiNote note;

	final int day;

	final int month;

	final int year;

	DateSetListener(FiiNote note, int year, int month, int day) {
		this.note = note;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public final void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		// Picking the same date does nothing. Otherwise the mode switches to 0 and the view
		// redraws only when selectNote returns true.
		if ((selectedYear != year || selectedMonth != month || selectedDay != day) && NoteStorage.selectNote(note, selectedYear, selectedMonth, selectedDay)) {
			note.setMode(0, true);
			note.refreshTitle();
			note.editor.invalidate();
		}
	}
}
