/*
 * Starts a background QR decode of the current page and keeps the task in view.pendingTask.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.util.FileUtils;

final class ScanStarter implements Runnable {
 final PicView view;

 ScanStarter(PicView view) {
  this.view = view;
 }

 @Override
 public void run() {
  view.pendingTask = new QrDecodeTask(view);
  FileUtils.executeTask(view.pendingTask, new Boolean[0]);
 }
}
