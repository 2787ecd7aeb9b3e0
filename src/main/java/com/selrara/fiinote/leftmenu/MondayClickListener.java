package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Switches snoozing the alarm on or off. The toggle's selected state is the source of truth.
 */
final class MondayClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    MondayClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.mondayToggle.setSelected(!this.editor.mondayToggle.isSelected());
        this.editor.currentAlarm.snooze = this.editor.mondayToggle.isSelected();
    }
}
