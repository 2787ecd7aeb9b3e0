package com.selrara.fiinote.h.c.legacyimport;

import android.content.DialogInterface;

/**
 * Cancels the import result dialog, so its cancel listener finishes the activity.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
