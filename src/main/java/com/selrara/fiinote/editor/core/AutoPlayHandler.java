/*
 * Turns the page bar to its next page each time a delayed message arrives. Turning a page that has
 * no name reschedules the next message through scheduleAutoPlay.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.storage.AppSettings;

final class AutoPlayHandler extends Handler
{
    final PageBar pageBar;

    AutoPlayHandler(PageBar pageView)
    {
        this.pageBar = pageView;
    }

    @Override
    public final void handleMessage(Message message)
    {
        try
        {
            if (!pageBar.activity.isFinishing()
                    && !AppSettings.getSettings(pageBar.activity).autoPlayPaused
                    && AppSettings.getSettings(pageBar.activity).autoPlayIndex != 0)
                pageBar.nextPage();
        }
        catch (Exception ex)
        {
        }
    }
}
