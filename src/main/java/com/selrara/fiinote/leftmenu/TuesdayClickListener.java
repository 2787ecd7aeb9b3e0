package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Switches unlocking the screen when the alarm rings. The toggle's selected state is the source of truth.
 */
final class TuesdayClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    TuesdayClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.tuesdayToggle.setSelected(!this.editor.tuesdayToggle.isSelected());
        this.editor.currentAlarm.unlock = this.editor.tuesdayToggle.isSelected();
    }
}
