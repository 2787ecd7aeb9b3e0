/*
 * Captures a page, source, scale and fit flag so that a PicView.requestPicture call can run later
 * on whatever thread executes it.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.Bounded;

final class RenderTask implements Runnable {
 final NoteEntry page;
 final PicView view;
 final Bounded source;
 final float scale;
 final boolean fit;

 RenderTask(PicView view, NoteEntry page, Bounded source, float scale, boolean fit) {
  this.view = view;
  this.page = page;
  this.source = source;
  this.scale = scale;
  this.fit = fit;
 }

 @Override
 public final void run() {
  PicView.requestPicture(view, page, source, scale, fit);
 }
}
