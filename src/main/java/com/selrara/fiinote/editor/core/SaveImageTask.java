/*
 * Exports a page image either to the public Pictures folder or for sharing: execute produces a
 * destination path, and onResult acts on it. PicView.saveImage is tried first when a page is
 * present; if it gives no path, the fallback file is used, either through a shareable path or by
 * copying it into Pictures. For gallery exports, onResult asks the media scanner to index the file
 * and shows a success toast.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.Bounded;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class SaveImageTask implements Task {
 final File file;
 final FiiNote note;
 final NoteDocument page;
 final boolean toGallery;
 final Bounded source;

 SaveImageTask(NoteDocument page, FiiNote note, Bounded source, boolean toGallery, File file) {
  this.page = page;
  this.note = note;
  this.source = source;
  this.toGallery = toGallery;
  this.file = file;
 }

 @Override
 public Object execute() {
  String destFile = null;
  if (page != null)
   destFile = PicView.saveImage(note, page, source, toGallery);
  if (destFile == null) {
   if (!toGallery)
    destFile = EditorIntentHandler.toShareablePath(file.getAbsolutePath());
   else {
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // The directory is created before the copy so that the destination folder exists.
    pictures.mkdirs();
    destFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + file.getName();
    try {
     FileUtils.copyFile(file, new File(destFile), true);
    } catch (Exception e1) {
     // If the copy fails, no path is returned so onResult reports no export.
     destFile = null;
    }
   }
  }
  return destFile;
 }

 @Override
 public void onResult(Object result) {
  String destFile = (String) result;
  if (toGallery) {
   if (destFile == null)
    return;
   // The scan broadcast makes the gallery pick up the new file.
   note.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destFile))));
   Toast.makeText(note, R.string.msg_export_image_success, Toast.LENGTH_SHORT).show();
  } else
   note.sectionValues.shareJpeg(new File(destFile));
 }
}
