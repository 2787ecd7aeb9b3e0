package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Turns the alarm's sound on or off. Selecting the toggle puts ringtoneUri back into
 * currentAlarm.sound and enables ringtoneText. Deselecting it sets sound to null and disables
 * ringtoneText.
 */
final class ToggleFlagClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    ToggleFlagClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.soundToggle.setSelected(!this.editor.soundToggle.isSelected());
        if (this.editor.soundToggle.isSelected()) {
            this.editor.currentAlarm.sound = this.editor.ringtoneUri;
            this.editor.ringtoneText.setEnabled(true);
            return;
        }
        this.editor.currentAlarm.sound = null;
        this.editor.ringtoneText.setEnabled(false);
    }
}
