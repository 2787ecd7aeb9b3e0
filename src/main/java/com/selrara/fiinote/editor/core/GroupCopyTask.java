/*
 * Turns a group of drawn elements into an inline image in the note's text. execute renders the
 * group's bounds to a PNG in the attachment directory and records it on the group through
 * setFrame. onResult then deletes the selection, wraps the image in an AttachmentSpan and inserts
 * it at a text position derived from the group's top edge. The insert position skips blank space
 * so the image lands after any text on that line and over as many empty lines as it covers.
 * Finally one undo entry pair may be popped from the history.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.Selection;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.AttachmentSpan;

import java.io.File;

final class GroupCopyTask implements Task {
   final SelectionHandler owner;
   final GroupElement region;

   GroupCopyTask(SelectionHandler owner, GroupElement region) {
      this.owner = owner;
      this.region = region;
   }

   /**
    * Returns false when no cached bitmap is available or the PNG save returns null; width and
    * height are clamped to at least 1 pixel, so an empty group still gets a 1x1 bitmap.
    */
   private Boolean renderPng() {
      CachedBitmap cached = BitmapCache.acquire(Math.max((int)this.region.bounds.width(), 1), Math.max((int)this.region.bounds.height(), 1), -2);
      if(cached == null) {
         return Boolean.valueOf(false);
      } else {
         Canvas canvas = new Canvas(cached.bitmap);
         // Drawing is shrunk by 1/cached.scale and shifted so the group's top-left lands at the
         // bitmap origin; with scale 2, a group 800 units wide is drawn 400 units wide.
         canvas.scale(1.0F / cached.scale, 1.0F / cached.scale);
         canvas.translate(-this.region.bounds.left, -this.region.bounds.top);
         // The shared primary registry's background paint is set to color 0, which is fully
         // transparent, for this draw.
         ColorRegistry.primary.renderPaints.backgroundPaint.setColor(0);
         ColorRegistry.primary.groupPainter.draw(this.owner.note, ColorRegistry.primary, canvas, this.region, new Path(), AppSettings.currentNote.scaleFactor(this.owner.note.viewWidth), AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, AppSettings.currentNote.rtl, AppSettings.currentNote.getSpacingBottom(), false);
         String fileName = NoteEntry.randomKey() + ".png";
         File dir = new File(AppSettings.currentNote.getAttachDir());
         dir.mkdirs();
         // Saving holds the BitmapCache.loader monitor, so saves that lock the same object run one
         // at a time.
         synchronized(BitmapCache.loader) {
            if(BitmapCache.loader.save(cached.bitmap, new File(dir, fileName).getAbsolutePath(), 1, AppSettings.currentNote.pageName, fileName, Bitmap.CompressFormat.PNG) == null) {
               return Boolean.valueOf(false);
            }
         }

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
      // The Boolean result is not read; the insert goes ahead only if setFrame left a non-null
      // imagePath on the group.
      if(this.region.imagePath != null) {
         this.owner.deleteSelection();
         // When the group has more than one child the span stores the whole group, otherwise only
         // its first child; the span width is the bounds width divided by density, at least 1.
         AttachmentSpan span = new AttachmentSpan(AppSettings.currentNote.getAttachDir(), this.region.imagePath, this.region.children.size() > 1?this.region:this.region.children.getFirst(), Math.max((int)(this.region.bounds.width() / AppSettings.density), 1));
         // imagePath is cleared once the span holds it, so a second onResult call on this group
         // does nothing.
         this.region.imagePath = null;
         this.owner.note.setModified(true);
         // height of one text line in pixels
         float lineHeight = (int)((int)(29.2F * AppSettings.density + 0.5F) * AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()] + 0.5F);
         // Ceiling division: with density 2 and a spacing factor of 1.5, lineHeight is 87 pixels,
         // and a 200-pixel-high group covers (200 + 86) / 87 = 3 lines.
         int lineCount = (int)((this.region.bounds.height() + lineHeight - 1.0F) / lineHeight);
         int insertPos;
         if(AppSettings.currentNote.text != null) {
            // Finds the text offset under the group's top edge, converting note units to view
            // pixels with the editor scale and removing the scroll; an x of 1 samples the left
            // edge of that line.
            int offset = this.owner.view.getOffsetForPosition(1.0F, this.region.bounds.top * EditorDefaults.getInstance().getScale() - (float)this.owner.view.getScrollY());
            int pos;
            // No offset means the insert goes at the very start, and one fewer line is counted.
            if(offset < 0) {
               --lineCount;
               pos = 0;
            } else if(offset < AppSettings.currentNote.text.length()) {
               // walk back over blanks; -1 when the line holds other text
               pos = offset;
               // The scan starts at offset itself, so a newline there stops it at once; stepping
               // before index 0 means only blanks precede, and position 0 is used.
               while(true) {
                  if(pos < 0) {
                     pos = 0;
                     break;
                  }

                  char ch = AppSettings.currentNote.text.charAt(pos);
                  if(ch == '\n') {
                     break;
                  }

                  if(ch != ' ' && ch != '\t') {
                     pos = -1;
                     break;
                  }

                  --pos;
               }

               if(pos == -1) {
                  FiiSpannableStringBuilder text = AppSettings.currentNote.text;
                  // For a line of text followed by a newline at index 2 and offset 0, the first
                  // character is not blank, so pos becomes 2; without a later newline the text end
                  // is used.
                  ++offset;
                  pos = TextUtils.indexOf(text, '\n', offset);
                  if(pos == -1) {
                     pos = AppSettings.currentNote.text.length();
                  }
               }
            } else {
               // Offsets at or past the end of the text insert at the end.
               pos = AppSettings.currentNote.text.length();
            }

            if(lineCount > 0) {
               // skip over following blank lines, up to the number of lines the image covers
               int newlines = 0;
               insertPos = pos;
               while(pos < AppSettings.currentNote.text.length()) {
                  char ch = AppSettings.currentNote.text.charAt(pos);
                  int nextNewlines;
                  if(ch == '\n') {
                     nextNewlines = newlines + 1;
                     // The scan stops on the newline reached after lineCount newlines have been
                     // passed; with lineCount 2 and three newlines in a row, insertPos lands on
                     // the third. A non-blank character ends it at the last newline seen, or at
                     // the starting pos if none was seen.
                     if(newlines == lineCount) {
                        insertPos = pos;
                        break;
                     }

                     insertPos = pos;
                  } else {
                     if(ch != ' ' && ch != '\t') {
                        break;
                     }

                     nextNewlines = newlines;
                  }

                  ++pos;
                  newlines = nextNewlines;
               }
            } else {
               insertPos = pos;
            }
         } else {
            // Without note text the insert position is 0.
            insertPos = 0;
         }

         // Shifts the group so its left edge is at x 0 and its bottom edge at y 0, making its
         // coordinates relative to its own bottom-left corner.
         this.region.moveBy(-this.region.bounds.left, -this.region.bounds.bottom);
         if(AppSettings.currentNote.text != null) {
            Selection.setSelection(AppSettings.currentNote.text, insertPos);
         }
         // U+FFFC is the Unicode object replacement character, the one placeholder character the
         // attachment span is attached to.
         FiiSpannableStringBuilder inserted = SpanUtils.createSpanned("\ufffc", span);
         // A group no taller than one line is inserted as inline text; a taller one goes through
         // insertLines with the computed lineCount.
         if(this.region.bounds.height() <= lineHeight) {
            this.owner.note.editor.categoryController.insertText((CharSequence)inserted, false, true);
         } else {
            this.owner.note.editor.categoryController.insertLines(inserted, lineCount, false, true, true);
         }

         // After the insert, if the current undo entry has type 1 and its parent is a type 5
         // CalcHistory, the history is popped back to that parent's parent.
         if(this.owner.note.undo.current != null && this.owner.note.undo.current.parent != null && this.owner.note.undo.current.type == 1 && ((CalcHistory)this.owner.note.undo.current.parent).type == 5) {
            this.owner.note.undo.popTo((CalcHistory)this.owner.note.undo.current.parent.parent);
         }
      }

   }
}
