/*
 * Calls showAt(0) on the note's popup controller. It then opens a new AlarmEditor for the current
 * alarm in a panel inflated from the alarm_editor layout, using the data cache's scroll listener.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

import java.util.Calendar;

final class ShowCalendarClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    ShowCalendarClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View view) {
        ((FiiNote) this.editor.activity).popupController.showAt(0);
        // The last argument is true when there is no alarm or it will not ring again.
        new AlarmEditor(this.editor.activity, ((FiiNote) this.editor.activity).dataCache.showPanel(R.layout.alarm_editor, true, true, ((FiiNote) this.editor.activity).dataCache.scrollListener), this.editor.currentAlarm, this.editor.currentAlarm == null || !this.editor.currentAlarm.isAfter(Calendar.getInstance()));
    }
}
