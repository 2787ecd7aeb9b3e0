/*
 * Bridges the worker thread to the UI by packing each outcome into a LoadResult and posting it to
 * the dispatcher's handler. A loaded page uses what 0 and an error uses what 1, with elapsed ms in
 * arg1.
 */
package com.selrara.fiinote.storage.loader;

import android.os.Message;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.notes.NoteEntry;

final class RequestListener
  implements PageLoadListener
{
  final PageLoadDispatcher owner;
  final NoteEntry request;

  RequestListener(PageLoadDispatcher dispatcher, NoteEntry entry)
  {
    this.owner = dispatcher;
    this.request = entry;
  }

  @Override
  public final void onError(DrawContext context, int elapsed)
  {
    LoadResult result = new LoadResult();
    // On error, an empty NoteDocument for the requested entry is sent with savedFlag set, so the
    // editor still receives a page.
    result.page = new NoteDocument(this.request.folder, this.request.fileName, this.request.excerpt, null);
    result.page.savedFlag = true;
    result.requestId = context.seq;
    result.path = context.path;
    result.position = context.position;
    result.offset = context.offset;
    // silent is filled from the request's backward flag.
    result.silent = context.backward;
    this.owner.handler.sendMessage(Message.obtain(this.owner.handler, 1, elapsed, 0, result));
  }

  @Override
  public final void onLoaded(DrawContext context, NoteDocument page, int elapsed)
  {
    LoadResult result = new LoadResult();
    result.page = page;
    result.requestId = context.seq;
    result.path = context.path;
    result.position = context.position;
    result.offset = context.offset;
    result.silent = context.backward;
    this.owner.handler.sendMessage(Message.obtain(this.owner.handler, 0, elapsed, 0, result));
  }
}
