package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Switches vibration on or off. The toggle's selected state is the source of truth.
 */
final class VibrateClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    VibrateClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.vibrateToggle.setSelected(!this.editor.vibrateToggle.isSelected());
        this.editor.currentAlarm.vibrate = this.editor.vibrateToggle.isSelected();
    }
}
