/*
 * Updates the alarm editor whenever the picked time changes. It builds today's date at the chosen
 * hour and minute, shows the time left until then, and marks the editor's time as edited.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

final class TimeChangedListener implements TimePicker.OnTimeChangedListener {
	
	final AlarmEditor owner;
	
	TimeChangedListener( AlarmEditor editor ) {
	    owner = editor;
	}
	
	@Override
	public final void onTimeChanged( TimePicker picker, int hourOfDay, int minute ) {
		Calendar before = Calendar.getInstance();
		int year = before.get(Calendar.YEAR);
		int month = before.get(Calendar.MONTH);
		int day = before.get(Calendar.DAY_OF_MONTH);
		// Picking the current hour and minute clears the countdown and disables the repeat toggle.
		if( before.get(Calendar.HOUR_OF_DAY)==hourOfDay&&before.get(Calendar.MINUTE)==minute ) {
			owner.remainingText.setText("");
			owner.repeatToggle.setEnabled(false);
		}
		else {
			// Seconds are set to zero, but the milliseconds of the current time are kept.
			before.set(year,month,day,hourOfDay,minute,0);
			long delta = before.getTime().getTime()-System.currentTimeMillis();
			//对比当前时间，记录剩余多久
			if( delta!=0 ) {
				// A past time counts to the same time tomorrow; at 10:00, picking 9:00 gives a
				// delta of −3,600,000 and a countdown of 82,800,000 ms, which is 23 h.
				owner.showCountdown(delta>0 ? delta : 86400000+delta);
			} else {
				//时间设置为和当前一致，此时没有任何的提醒
				owner.remainingText.setText("");
			}
			owner.repeatToggle.setEnabled( delta!=0 );
		}
		owner.timeEdited = true;
	}
}
