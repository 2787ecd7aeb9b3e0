/*
 * The loader thread calls this at most once per request, passing elapsed ms capped at
 * Integer.MAX_VALUE; a cancelled request gets no call.
 */
package com.selrara.fiinote.storage.loader;

import com.selrara.fiinote.storage.NoteDocument;

public abstract interface PageLoadListener
{
  public abstract void onError(DrawContext request, int elapsed);

  public abstract void onLoaded(DrawContext request, NoteDocument page, int elapsed);
}
