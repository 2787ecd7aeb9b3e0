/*
 * Calls LockStore.tryUnlock with the activity and a fixed key for each broadcast it receives,
 * unless the activity's menu is showing.
 */
package com.selrara.fiinote.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.storage.LockStore;

/**
 * A locked calendar locks again when the screen goes off.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	final CalendarActivity activity;

	ScreenOffReceiver(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// While the menu controller is visible, the broadcast is ignored.
		if (!activity.menuController.isVisible())
			LockStore.tryUnlock(activity, "##calendar/");
	}
}
