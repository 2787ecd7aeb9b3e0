/*
 * Receives the result of an image load and posts an ApplyImageRunnable to the view's thread,
 * carrying the source and the redraw flag that decide where the previous page goes.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.Bounded;

final class ImageLoadListener implements com.selrara.fiinote.storage.loader.PageLoadListener {

 final PicView view;
 final Bounded source;
 final boolean redraw;

 ImageLoadListener(PicView view, Bounded source, boolean redraw) {
  this.view = view;
  this.source = source;
  this.redraw = redraw;
 }

 @Override
 public void onError(DrawContext context, int requestSeq) {
 }

 @Override
 public void onLoaded(DrawContext context, NoteDocument doc, int requestSeq) {
  view.post(new ApplyImageRunnable(this));
 }
}
