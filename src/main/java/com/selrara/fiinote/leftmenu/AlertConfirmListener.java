package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

/**
 * Closes the message that the alarm editor shows after saving.
 */
final class AlertConfirmListener implements DialogInterface.OnClickListener {
    final AlarmEditor editor;

    AlertConfirmListener(AlarmEditor alarmEditor) {
        this.editor = alarmEditor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
