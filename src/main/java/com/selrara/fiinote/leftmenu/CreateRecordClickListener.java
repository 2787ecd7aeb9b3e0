/*
 * Saves the alarm being edited and then starts a new blank alarm in the same editor. A toast shows
 * whatever message the commit returns.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.notes.AlarmData;

import java.util.Calendar;

final class CreateRecordClickListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;

    CreateRecordClickListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens while the alarm is unsaved (id -1).
        if (this.editor.currentAlarm.id != -1) {
            // The picked time must be copied into currentAlarm before commitAlarm, or the commit
            // would save the previous time.
            this.editor.applyPickedTime();
            // commitAlarm returns null when there is nothing to report; any other string is shown
            // for a long duration.
            String s = this.editor.commitAlarm();
            if (s != null) {
                Toast.makeText(this.activity, s, Toast.LENGTH_LONG).show();
            }
            // The fresh alarm is set to the current time. Volume, vibrate, snooze and unlock
            // defaults come from AppSettings, and the second argument is false.
            this.editor.bindAlarm(new AlarmData(Calendar.getInstance(), false, AppSettings.get(this.activity).defaultVolume, AppSettings.get(this.activity).defaultVibrate, AppSettings.get(this.activity).defaultSnooze, AppSettings.get(this.activity).defaultUnlock));
        }
    }
}
