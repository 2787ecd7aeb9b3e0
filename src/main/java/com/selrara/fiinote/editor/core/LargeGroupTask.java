/*
 * Renders a group of drawn elements to a PNG in the note's attachment directory and records the
 * file on the group through setFrame, as GroupCopyTask does. Unlike that task, onResult inserts
 * nothing and only refreshes the toolbar drawer and the note.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;

final class LargeGroupTask implements Task {
   final SelectionHandler owner;
   final GroupElement region;

   LargeGroupTask(SelectionHandler owner, GroupElement region) {
      this.owner = owner;
      this.region = region;
   }

   /**
    * Returns false when no cached bitmap is available or the save returns null; width and height
    * are clamped to at least 1 pixel.
    */
   private Boolean renderPng() {
      CachedBitmap cached = BitmapCache.acquire(Math.max((int)this.region.bounds.width(), 1), Math.max((int)this.region.bounds.height(), 1), -2);
      if(cached == null) {
         return Boolean.valueOf(false);
      } else {
         Canvas canvas = new Canvas(cached.bitmap);
         // Drawing is shrunk by 1/cached.scale and shifted so the group's top-left sits at the
         // bitmap origin.
         canvas.scale(1.0F / cached.scale, 1.0F / cached.scale);
         canvas.translate(-this.region.bounds.left, -this.region.bounds.top);
         ColorRegistry.primary.renderPaints.backgroundPaint.setColor(0);
         ColorRegistry.primary.groupPainter.draw(this.owner.note, ColorRegistry.primary, canvas, this.region, new Path(), AppSettings.currentNote.scaleFactor(this.owner.note.viewWidth), AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, AppSettings.currentNote.rtl, AppSettings.currentNote.getSpacingBottom(), false);
         String fileName = NoteEntry.randomKey() + ".png";
         File dir = new File(AppSettings.currentNote.getAttachDir());
         dir.mkdirs();
         // Saving holds the BitmapCache.loader monitor, so saves locking the same object run one
         // at a time.
         synchronized(BitmapCache.loader) {
            if(BitmapCache.loader.save(cached.bitmap, new File(dir, fileName).getAbsolutePath(), 1, AppSettings.currentNote.pageName, fileName, Bitmap.CompressFormat.PNG) == null) {
               return Boolean.valueOf(false);
            }
         }

         // setFrame receives the file name, the bitmap's pixel size and the scale, so the group
         // can be redrawn from the file at its own size.
         this.region.setFrame(fileName, cached.bitmap.getWidth(), cached.bitmap.getHeight(), cached.scale);
         return Boolean.valueOf(true);
      }
   }

   @Override
   public final Object execute() {
      return this.renderPng();
   }

   @Override
   public final void onResult(Object result) {
      // The result is not read; the refresh runs whether rendering succeeded or not.
      this.owner.view.toolbarDrawer.refresh();
      this.owner.note.refresh();
   }
}
