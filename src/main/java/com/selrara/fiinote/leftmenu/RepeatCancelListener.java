/*
 * Negative button of the repeat dialog built by MultiChoiceDialogListener: it only dismisses,
 * copying nothing back to the alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

/**
 * Leaves the repeat as it was.
 */
final class RepeatCancelListener implements DialogInterface.OnClickListener {
    final MultiChoiceDialogListener dialog;

    RepeatCancelListener(MultiChoiceDialogListener multiChoiceDialogListener) {
        this.dialog = multiChoiceDialogListener;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
