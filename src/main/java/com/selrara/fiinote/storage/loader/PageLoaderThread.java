/*
 * Worker loop: waits on the loader's lock until a request is pending, moves it into current, then
 * handles it outside the lock so submits can queue the next request meanwhile. Any throwable is
 * printed and the loop carries on.
 */
package com.selrara.fiinote.storage.loader;

final class PageLoaderThread extends Thread
{
  final PageLoader owner;

  PageLoaderThread(PageLoader loader)
  {
    this.owner = loader;
  }

  @Override
  public final void run()
  {
    while (true)
    {
      synchronized (this.owner.lock)
      {
        if (this.owner.pending == null)
        {
          try
          {
            this.owner.lock.wait();
          }
          catch (Exception ignored)
          {
          }
          // After waking, the loop re-checks pending before taking a request.
          continue;
        }
        this.owner.current = this.owner.pending;
        this.owner.pending = null;
      }
      try
      {
        this.owner.handleRequest();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
  }
}
