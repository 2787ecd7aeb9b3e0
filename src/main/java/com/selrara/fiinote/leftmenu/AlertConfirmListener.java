package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * OK on the message that the alarm editor shows after saving: the message bar closes.
 */
final class AlertConfirmListener implements View.OnClickListener {
    final AlarmEditor editor;

    AlertConfirmListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(View v) {
        ((FiiNote) this.editor.activity).messageBar.hide();
    }
}
