/*
 * Cancel button of ZoomInputDialog. It calls FileUtils.hideKeyboard on the input field and then
 * cancels the dialog, which runs the dialog's cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class InputCancelButtonListener implements android.content.DialogInterface.OnClickListener
{

    final ZoomInputDialog owner;

    InputCancelButtonListener(ZoomInputDialog zoomInputDialog)
    {
        owner = zoomInputDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        FileUtils.hideKeyboard(owner.input);
        dialog.cancel();
    }
}
