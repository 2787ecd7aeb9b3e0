/*
 * Runs view updates on the handler's thread by message code: 1 shows a loaded page, 3 finishes a
 * swipe, and 2 resets the view and opens its context menu. Nothing runs once the activity is
 * finishing.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.loader.PageLoader;

final class ViewHandler extends Handler {
 private final PicView view;

 ViewHandler(PicView view) {
  this.view = view;
 }

 @Override
 public void handleMessage(Message msg) {
  if (view.activity.isFinishing()) {
   return;
  }
  if (msg.what == 1) {
   // Ignore results of outdated load requests
   if (PageLoader.getInstance().getRequestSeq() == msg.arg1)
    PicView.showLoadedPage(view, (NoteDocument) msg.obj, msg.arg2 == 1);
  } else if (msg.what == 3) {
   try {
    view.finishSwipe();
   } catch (Exception e) {
   }
  } else if (msg.what == 2) {
   view.reset();
   view.activity.openContextMenu(view);
  }
 }
}
