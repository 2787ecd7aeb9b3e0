/*
 * Saves the interval picked in the auto-refresh spinner, and restarts the AdHelper schedule when
 * the setter returns true.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.AdHelper;

final class IntervalSpinnerListener implements AdapterView.OnItemSelectedListener {
	final LeftMenuPanel3 panel;

	IntervalSpinnerListener(LeftMenuPanel3 panel) {
		this.panel = panel;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes intervalMinutes; for example, position 1 is 30 minutes, and 30 * 60
		// * 1000 = 1800000 ms.
		if(AppSettings.setAutoRefreshMillis(LeftMenuPanel3.intervalMinutes[position] * 60 * 1000)) {
			AdHelper.ensureStarted();
			AdHelper.reschedule();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
