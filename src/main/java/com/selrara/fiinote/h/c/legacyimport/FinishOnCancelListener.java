/*
 * Dialog cancel listener that closes the activity it was given, so backing out of the dialog also
 * leaves the screen.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;

    FinishOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
