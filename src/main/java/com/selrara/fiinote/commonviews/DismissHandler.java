/*
 * Closes the given ToastPopup's window whenever any message arrives, whatever its what code or
 * payload.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {

    final ToastPopup dialog;

    DismissHandler(ToastPopup d) {
        this.dialog = d;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            // An exception from dismiss is dropped here and not rethrown.
            dialog.popupWindow.dismiss();
        } catch (Exception e) {
            // the popup may already be gone
        }
    }
}
