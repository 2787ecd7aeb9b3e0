/*
 * Turns page load callbacks into what-1 messages on the view's handler, with the request sequence
 * in arg1 and the backward flag in arg2, so ViewHandler can drop stale results.
 */
package com.selrara.fiinote.editor.core;

import android.os.Message;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.notes.NoteEntry;

final class PageLoadForwarder implements com.selrara.fiinote.storage.loader.PageLoadListener {
 final PicView view;
 final NoteEntry page;

 PageLoadForwarder(PicView view, NoteEntry page) {
  this.view = view;
  this.page = page;
 }

 @Override
 public void onError(DrawContext context, int progress) {
  // A failed load still sends a document, built from the entry's folder, file name and excerpt.
  view.handler.sendMessage(Message.obtain(view.handler, 1, context.seq, context.backward ? 1
    : 0, new NoteDocument(page.folder, page.fileName, page.excerpt, null)));
 }

 @Override
 public void onLoaded(DrawContext context, NoteDocument doc, int requestSeq) {
  view.handler.sendMessage(Message.obtain(view.handler, 1, context.seq, context.backward ? 1
    : 0, doc));
 }
}
