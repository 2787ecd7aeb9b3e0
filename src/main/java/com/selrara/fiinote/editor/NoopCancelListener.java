/*
 * Cancel listener with an empty body, so cancelling a dialog triggers no extra work.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class NoopCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog){
    }
}
