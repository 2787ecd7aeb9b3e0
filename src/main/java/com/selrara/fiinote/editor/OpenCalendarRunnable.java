/*
 * Leaves the editor for the calendar activity. It runs dismissal handling, records a navigation
 * stack entry, starts the calendar and then finishes this activity.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.storage.NavHelper;

final class OpenCalendarRunnable implements Runnable {
	final FiiNote 		note;
	final boolean		finishAll;
	final int			year, month, day;
	OpenCalendarRunnable(FiiNote fiiNote, boolean mfinishAll, int y, int m, int d) {
		note = fiiNote;
		finishAll = mfinishAll;
		year = y;
		month = m;
		day = d;
	}

	@Override
	public final void run() {
		note.onDismissed();
    	
    	// finishAll clears the history and pushes a null entry; otherwise a self-relaunch intent
    	// is pushed.
    	if(finishAll) {
    		NavHelper.clearStack();
    		NavHelper.push(null, 4, 3);
    	}else {
    		Intent intent = new Intent(note, FiiNote.class);
    		intent.putExtra("RUN_SELF", true);
    		NavHelper.push(intent, 1, 3);
    	}
    	
    	Intent intent = new Intent(note, CalendarActivity.class);

    	// A year of -1 means no date is requested; otherwise the year, month and day are passed as
    	// the YEAR, MONTH and DATE extras.
    	if(year != -1) {
    		intent.putExtra("YEAR", year);
        	intent.putExtra("MONTH", month);
        	intent.putExtra("DATE", day);
    	}

    	note.startActivity(intent);
    	
    	note.finish();
	}
}
