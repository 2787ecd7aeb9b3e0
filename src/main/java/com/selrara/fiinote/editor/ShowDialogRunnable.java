/*
 * Redisplays the payment panel as a non-cancellable notice, keeping the owner's subscription and
 * compact settings.
 */
package com.selrara.fiinote.editor;

final class ShowDialogRunnable implements Runnable
{
    final ShowDialogTask task;
    ShowDialogRunnable(ShowDialogTask showDialogTask)
    {
        task = showDialogTask;
    }
    
    @Override
    public final void run()
    {
        task.owner.show6(false,task.owner.subscription,task.owner.compact);
    }
}
