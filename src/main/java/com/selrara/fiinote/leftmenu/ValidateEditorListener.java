/*
 * Runs when the alarm editor is about to be left and returns false to keep it open. When
 * timeChanged is already set, as SaveAndCloseListener sets it, the check and the commit are
 * skipped and only the calendar refresh runs.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.wallet.univer.R;

final class ValidateEditorListener implements ViewCallback {
    final AlarmEditor editor;
    final Activity activity;

    ValidateEditorListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final boolean onAction(View view, boolean quiet) {
        if (!this.editor.timeChanged) {
            this.editor.applyPickedTime();
            // Unsaved changes block leaving the editor
            if (this.editor.originalAlarm != null && !this.editor.currentAlarm.isSameAs(this.editor.originalAlarm) || this.editor.originalAlarm == null && this.editor.currentAlarm.isValid()) {
                if (!quiet) {
                    // The %1 and %2 placeholders in the warning are filled with two platform
                    // string resources.
                    Toast.makeText(this.activity, this.activity.getString(R.string.unsaved_alarm_warning).replace("%1", this.activity.getString(17039370)).replace("%2", this.activity.getString(17039360)), Toast.LENGTH_SHORT).show();
                } else if (this.activity instanceof CalendarActivity) {
                    ((CalendarActivity) this.activity).controller.refresh();
                }
                return false;
            }
            // When there are no unsaved changes, the commit still runs and any message it returns
            // is shown.
            String s = this.editor.commitAlarm();
            if (s != null) {
                this.editor.showMessage(s);
            }
        }
        // A CalendarActivity host is refreshed on every path that allows leaving the editor.
        if (this.activity instanceof CalendarActivity) {
            ((CalendarActivity) this.activity).controller.refresh();
        }
        return true;
    }
}
