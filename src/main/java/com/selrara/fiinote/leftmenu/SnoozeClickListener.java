package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Switches the notification light on or off. The toggle's selected state is the source of truth.
 */
final class SnoozeClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    SnoozeClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.snoozeToggle.setSelected(!this.editor.snoozeToggle.isSelected());
        this.editor.currentAlarm.lockTime = this.editor.snoozeToggle.isSelected();
    }
}
