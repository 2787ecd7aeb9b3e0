/*
 * Handles clicks on the auto-refresh icon and its label by flipping the icon's selected state,
 * saving a matching refresh interval, and bringing the interval spinner in line with the saved
 * value.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.AdHelper;

final class AutoRefreshToggleListener implements View.OnClickListener {
	final LeftMenuPanel3 panel;
	final ImageView icon;
	final Spinner intervalSpinner;
	final Activity activity;

	AutoRefreshToggleListener(LeftMenuPanel3 panel, ImageView icon, Spinner intervalSpinner, Activity activity) {
		this.panel = panel;
		this.icon   = icon;
		this.intervalSpinner = intervalSpinner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		int visible = 0;
		this.icon.setSelected(!this.icon.isSelected());
		// Switching on stores 7200000 ms, which is 120 minutes and the last entry of
		// intervalMinutes; switching off stores 0.
		AppSettings.setAutoRefreshMillis(this.icon.isSelected() ? 7200000 : 0);
		if(this.icon.isSelected()) {
			AdHelper.ensureStarted();
			AdHelper.reschedule();
		}

		// The interval is read back from AppSettings: 8 is View.GONE, so a saved 0 hides the
		// spinner, and 7200000 / 60 / 1000 = 120 selects index 3.
		this.intervalSpinner.setVisibility(AppSettings.getInstance(this.activity).autoRefreshMillis == 0 ? 8 : visible);
		this.intervalSpinner.setSelection(LeftMenuPanel3.findIntervalIndex(AppSettings.getInstance(this.activity).autoRefreshMillis / 60 / 1000));
	}
}
