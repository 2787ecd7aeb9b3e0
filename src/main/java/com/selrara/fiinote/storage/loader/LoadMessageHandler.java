/*
 * Delivers finished page loads to the editor on the handler's thread. It skips a load when the
 * editor is finishing or a newer request exists, and paces display by how long the load took.
 */
package com.selrara.fiinote.storage.loader;

import android.os.Handler;
import android.os.Message;

final class LoadMessageHandler extends Handler
{
  final PageLoadDispatcher owner;

  LoadMessageHandler(PageLoadDispatcher dispatcher)
  {
    this.owner = dispatcher;
  }

  @Override
  public final void handleMessage(Message message)
  {
    if ((!this.owner.editor.isFinishing()) && ((message.what == 0) || (message.what == 1)))
    {
      LoadResult result = (LoadResult)message.obj;
      // Each submitRequest raises the sequence, so results of superseded requests stop here.
      if (PageLoader.getInstance().getRequestSeq() == result.requestId)
      {
        // arg1 holds the load time in ms: over 80 shows the page at once, otherwise display waits
        // until about 100 ms in total (a 30 ms load waits 70); fast mode always waits 250.
        if ((!this.owner.fastMode) && (message.arg1 > 80))
        {
          this.owner.editor.onPageLoaded(result.page, message.what == 1, result.position, result.path, result.offset, result.silent);
        }
        else
        {
          int what = message.what;
          this.owner.editor.editor.postDelayed(new BaseMessageHandler(this, result, what), this.owner.fastMode ? 250L : 100 - message.arg1);
        }
      }
    }
  }
}
