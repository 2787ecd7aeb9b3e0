/*
 * Timer callback that moves the panel redisplay onto the activity's UI thread, because
 * java.util.Timer runs tasks on its own thread.
 */
package com.selrara.fiinote.editor;

import java.util.TimerTask;

final class ShowDialogTask extends TimerTask
{
    final BillingDialog owner;
    ShowDialogTask(BillingDialog billDialog)
    {
        owner = billDialog;
    }
    
    @Override
    public final void run()
    {
        owner.activity.runOnUiThread(new ShowDialogRunnable(this));
    }
}
