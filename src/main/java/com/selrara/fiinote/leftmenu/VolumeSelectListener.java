package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the ringing length of the spinner row: 0, 1, 5, 15 or 30 minutes. The last row keeps a
 * length that none of these rows shows, and otherwise picks 60.
 */
final class VolumeSelectListener implements AdapterView.OnItemSelectedListener {
    static final int[] VOLUMES = {0, 1, 5, 15, 30};
    final AlarmEditor editor;

    VolumeSelectListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < VOLUMES.length) {
            this.editor.currentAlarm.volume = VOLUMES[position];
        } else {
            for (int v : VOLUMES) {
                if (v == this.editor.currentAlarm.volume) {
                    this.editor.currentAlarm.volume = 60;
                    return;
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
