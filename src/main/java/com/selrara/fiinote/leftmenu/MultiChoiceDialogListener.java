/*
 * Opens the repeat-days dialog for the alarm held by AlarmEditor. It offers nine choices, the
 * week-day names plus two repeat entries, with initial checks from the alarm's weekDays value. One
 * boolean array is handed to the dialog and to both its choice and OK listeners, so all of them
 * work on the same checked state.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class MultiChoiceDialogListener implements android.view.View.OnClickListener {
	final AlarmEditor editor;
	final Activity activity;
	
	MultiChoiceDialogListener(final AlarmEditor alarmEditor, final Activity activity){
		this.editor = alarmEditor;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String[] tmp = new String[9];
		// Week-day names fill from index 0, and indices 7 and 8 are set afterward, so exactly
		// seven names leave no null gap and no overwrite. More than nine names would make
		// arraycopy throw.
		System.arraycopy(AppSettings.weekDays, 0, tmp, 0, AppSettings.weekDays.length);
		tmp[7] = activity.getString(R.string.repeatlong);
		tmp[8] = activity.getString(R.string.repeat);
		final boolean[] repeats = FileUtils.toBooleanArray(editor.currentAlarm.weekDays);
		AlertDialog dlg = FileUtils.newDialogBuilder((Context) activity)
				.setTitle(R.string.repeat_title)
				.setMultiChoiceItems(tmp, repeats, new RepeatChoiceListener(this, repeats))
				.setPositiveButton(android.R.string.ok, new DateSelectListener(this, repeats))
				.setNegativeButton(android.R.string.cancel, new RepeatCancelListener(this))
				.setCancelable(true).create();
		
		dlg.setIcon(android.R.drawable.ic_popup_reminder);
		dlg.show();
	}
}
