package com.selrara.fiinote.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.leftmenu.AlarmEditor;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

import java.util.Calendar;

/**
 * The list of the selected day. A note opens in the editor, an alarm in the alarm editor, and an
 * hour starts a new alarm at that hour of the day.
 */
public final class TaskListView extends ListView implements AdapterView.OnItemClickListener {

	public TaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	/**
	 * Ends a fling.
	 */
	public final void stopScroll() {
		smoothScrollBy(0, 0);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CalendarActivity activity = (CalendarActivity) getContext();
		ListEntry cell = (ListEntry) getAdapter().getItem(position);
		if (cell.entry != null) {
			activity.openEditor(cell.entry.fileName);
			return;
		}
		AlarmData alarm = cell.alarm;
		if (alarm == null) {
			Calendar c = activity.controller.getSelectedDate();
			c.set(Calendar.HOUR_OF_DAY, cell.type);
			c.set(Calendar.MINUTE, 0);
			AppSettings settings = AppSettings.get(activity);
			alarm = new AlarmData(c, true, settings.defaultVolume, settings.defaultVibrate, settings.defaultSnooze, settings.defaultUnlock);
		}
		View panel = activity.pageView.showPanel(R.layout.alarm_editor, true, true, activity.pageView.scrollListener);
		new AlarmEditor(activity, panel, alarm, false);
	}
}
