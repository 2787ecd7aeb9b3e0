/*
 * Handles a click by taking an alarm from the shared AlarmStore relative to the editor's current
 * one and binding it to the editor, or showing a toast when none is found.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.wallet.univer.R;

/**
 * Shows the next stored alarm, after the last one the first again. A new alarm goes to the first.
 */
final class OptionsClickListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;

    OptionsClickListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlarmStore store = AlarmStore.getInstance();
        // An editor without an original alarm counts as id 0.
        int id = this.editor.originalAlarm == null ? 0 : this.editor.originalAlarm.id;
        // Ids below beforeCount plus afterCount use findNext; otherwise, e.g. id 5 with counts 2
        // and 3, getFirstAlarm is used.
        AlarmData next = id < store.beforeCount + store.afterCount ? store.findNext(this.activity, id) : store.getFirstAlarm();
        // On null, the editor keeps its current alarm.
        if (next == null) {
            Toast.makeText(this.activity, R.string.no_reminder, Toast.LENGTH_SHORT).show();
            return;
        }
        this.editor.bindAlarm(next);
    }
}
