/*
 * Handles the fit-content button. It disables the button, resizes the web view to its content, and
 * schedules ScreenshotTask 150 ms later. The dialog is canceled instead if resizing throws or the
 * activity is no longer valid.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class WebConfirmListener implements android.view.View.OnClickListener
{

    final WebDialog owner;

    WebConfirmListener(WebDialog webDialog)
    {
        owner = webDialog;
    }

   	@Override
	public final void onClick(View view) {
        // The button is disabled first so that repeated taps cannot schedule more captures.
        FileUtils.setViewEnabled(owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE), false);

        try
        {
        	owner.webView.fitToContent();
        }catch(Throwable thr)
        {
        	owner.dialog.cancel();
            thr.printStackTrace();
            Toast.makeText(owner.context, R.string.memory_exhausted, Toast.LENGTH_LONG).show();
            return;
        }
        
        // Contexts that are not an Activity skip the validity check.
        if((owner.context instanceof android.app.Activity) && !FileUtils.isActivityValid((Activity)owner.context))
        	owner.dialog.cancel();
        else
        	owner.webView.postDelayed(new ScreenshotTask(this), 150);
	}
}
