/*
 * Swaps a freshly loaded page into the view on the UI thread. The loading page and its source
 * become current, and the page that was shown becomes the right or left neighbour depending on the
 * listener's redraw flag. Afterwards zoom, scroll and pending work are reset, and the view
 * redraws.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.Bounded;

final class ApplyImageRunnable implements Runnable {
 final ImageLoadListener listener;

 ApplyImageRunnable(ImageLoadListener listener) {
  this.listener = listener;
 }

 @Override
 public final void run() {
  PicView view = listener.view;
  // With nothing shown yet there is no previous page to move aside, so the whole swap is skipped.
  if (view.currentPage == null) {
   return;
  }
  view.loading = false;

  NoteDocument lastPage = view.currentPage;
  Bounded lastSource = view.currentSpan;
  float lastScale = view.fitScale;
  view.currentPage = view.loadingPage;
  view.currentSpan = listener.source;
  // Fit scale is the smaller of the two ratios: maxSize 1000 over width 2000 gives 0.5, height 800
  // over 1000 gives 0.8, so 0.5.
  view.fitScale = Math.min(AppSettings.maxSize / listener.source.getWidth(), view.getHeight() / listener.source.getHeight());
  // The previous page moves to the side it was left from
  if (listener.redraw) {
   view.rightItem = lastPage;
   NoteFolder storage = NoteStorage.storeForPath(AppSettings.currentFolder);
   view.rightPage = storage.findEntry(lastPage.pageName);
   // The neighbour keeps its old span only when the folder still has an entry for it.
   view.rightSpan = view.rightPage == null ? null : lastSource;
   view.rightSpanScale = lastScale;
   view.prepareLeftPage();
  } else {
   view.leftItem = lastPage;
   NoteFolder storage = NoteStorage.storeForPath(AppSettings.currentFolder);
   view.leftPage = storage.findEntry(lastPage.pageName);
   view.leftSpan = view.leftPage == null ? null : lastSource;
   view.leftSpanScale = lastScale;
   view.prepareRightPage();
  }
  view.resetState();
  view.zoom = 1;
  view.zoomed = false;
  view.clearPending(view);
  view.scrollTo(0, 0);
  view.invalidate();
 }
}
