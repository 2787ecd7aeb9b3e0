/*
 * Button handler of AlarmEditor that hands the whole reset to clearSchedule; it changes nothing on
 * the alarm itself.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Clears the alarm's date, time and repeat.
 */
final class ClearClickListener implements View.OnClickListener {
    final AlarmEditor editor;

    ClearClickListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.clearSchedule();
    }
}
