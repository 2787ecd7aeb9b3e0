/*
 * Handles the reset-alarms button in the alarm editor. On a click, every alarm held by AlarmStore
 * is rescheduled through the system AlarmManager with the flags true and false, and then a short
 * confirmation toast is shown.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.app.Activity;
import android.app.AlarmManager;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.AlarmStore;
import com.wallet.univer.R;

final class AlarmResetClickListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;

    AlarmResetClickListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AlarmStore.getInstance().rescheduleAll(this.activity, (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE), true, false);
        Toast.makeText(this.activity, R.string.reset_alarm, Toast.LENGTH_SHORT).show();
    }
}
