/*
 * Cancel of SpinnerDialog. The empty body leaves the saved template as it was, and the dialog
 * closes by itself after the click.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SpinnerCancelListener implements DialogInterface.OnClickListener {
    final SpinnerDialog owner;
    
    SpinnerCancelListener(SpinnerDialog spinnerDialog) {
        owner = spinnerDialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
