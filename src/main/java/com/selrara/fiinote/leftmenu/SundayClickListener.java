package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Switches the alarm's sunday flag. The toggle's selected state is the source of truth.
 */
final class SundayClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    SundayClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.sundayToggle.setSelected(!this.editor.sundayToggle.isSelected());
        this.editor.currentAlarm.sunday = this.editor.sundayToggle.isSelected();
    }
}
