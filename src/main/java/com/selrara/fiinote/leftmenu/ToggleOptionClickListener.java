/*
 * Flips ringtoneToggle and stores its new state in currentAlarm.bpMode. While bpMode is true, the
 * sound toggle, the surface view and the volume spinner are hidden; clearing bpMode shows all
 * three again.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ToggleOptionClickListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;

    ToggleOptionClickListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.editor.ringtoneToggle.setSelected(!this.editor.ringtoneToggle.isSelected());
        this.editor.currentAlarm.bpMode = this.editor.ringtoneToggle.isSelected();
        FileUtils.setVisible(this.editor.soundToggle, !this.editor.currentAlarm.bpMode);
        FileUtils.setVisible(this.activity.findViewById(R.id.surface), !this.editor.currentAlarm.bpMode);
        FileUtils.setVisible(this.editor.volumeSpinner, !this.editor.currentAlarm.bpMode);
    }
}
