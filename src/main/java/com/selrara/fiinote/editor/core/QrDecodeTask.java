/*
 * Decodes a QR code from the current page's image off the UI thread with ZXing. The text is stored
 * in view.sharePath and, on success, a scanned-code entry is added to the open context menu.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.util.Bounded;

import java.util.HashMap;

final class QrDecodeTask extends AsyncTask {
 private final PicView view;

 QrDecodeTask(PicView view) {
  this.view = view;
 }

 private Boolean scan() {
  Bounded span = view.currentSpan;
  if (span == null)
   return false;
  String path = span.getImagePath();
  if (path == null)
   return false;

  try {
   Bitmap bmp = BitmapCache.loader.loadBitmap(path);
   if (bmp == null)
    return false;
   HashMap map = new HashMap();
   map.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8");
   // Pixels are copied as ARGB ints with a row stride equal to the width, the layout
   // RGBLuminanceSource reads.
   int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
   bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
   com.google.zxing.RGBLuminanceSource source = new com.google.zxing.RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
   com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
   com.google.zxing.Result result = new com.google.zxing.qrcode.QRCodeReader().decode(bitmap, map);
   if (result != null) {
    view.sharePath = result.getText();
    return true;
   }
  } catch (Throwable t) {
  }
  return false;
 }

 @Override
 protected Object doInBackground(Object... params) {
  return scan();
 }

 @Override
 protected void onPostExecute(Object result) {
  Boolean success = (Boolean) result;
  // The item is added only if the task was not cancelled and a context menu is still set.
  if (!isCancelled() && view.contextMenu != null)
   if (success != null && success)
    view.contextMenu.add(0, 35, 0, R.string.cmd_scanned);
 }
}
