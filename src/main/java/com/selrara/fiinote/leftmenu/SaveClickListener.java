/*
 * Handles the save tap for an alarm that already has an id: it applies any picked time, commits,
 * shows the returned message, and rebinds the editor from the stored record found by key.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.notes.AlarmData;

final class SaveClickListener implements android.view.View.OnClickListener {

	final AlarmEditor owner;
	final Activity activity;
	
	SaveClickListener(AlarmEditor alarmEditor, Activity activity) {
		owner = alarmEditor;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Unsaved alarms, with id -1, are ignored here.
		if(owner.currentAlarm.id!=-1)
    	{
    		owner.applyPickedTime();
    		String message = owner.commitAlarm();
    		if(message!=null)
    			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            // If no record is found by key, the editor keeps its current values.
            AlarmData verify = AlarmStore.getInstance().findByKey(owner.currentAlarm.key);
            if(verify!=null)
				owner.bindAlarm(verify);
    	}
	}
}
