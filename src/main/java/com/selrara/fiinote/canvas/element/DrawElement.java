/*
 * Defines the base for canvas elements: list nodes that carry a type id, a transform matrix and
 * transient selection, visibility and bounds state. Subclasses move, transform, copy and serialise
 * themselves. The base class supplies the fixed-point matrix codec and readElement, which reads a
 * type id and dispatches on it. Drawing goes to the painter the registry holds for the element's
 * type.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.ItemList;
import com.selrara.fiinote.util.ItemNode;

import java.io.File;
import java.io.IOException;

public abstract class DrawElement extends ItemNode {
   public transient boolean selected;
   public transient boolean visible;
   public transient RectF bounds = new RectF();
   public Matrix matrix = new Matrix();
   public int type;

   public DrawElement(int type) {
      this.type = type;
   }

   public abstract void moveBy(float dx, float dy);

   public abstract void transformBy(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5, Matrix target);

   public abstract void copyFrom(DrawElement other);

   public abstract void readFrom(int version, String str1, String str2, DataReader reader, int stroke, boolean defaultMatrix, DrawContext drawContext, float[] tmpArray, int conflict, Paint.FontMetricsInt metrics) throws IOException;

   public abstract void applyMatrix(boolean flag, float x, float y, Matrix target);

   public abstract float[] getPoints();

   // Scale/skew entries are stored as fixed-point values; translations (entries 2 and 5) are stored in density-independent units.
   protected static void readMatrix(int ver, DataReader reader, Matrix matrix, float[] tmpArray) throws IOException {
      int i;
      // tmpArray must hold at least nine floats. Example: a scale entry stored as 750050000 reads
      // back as 750050000/50000 - 15000 = 1.0.
      for (i = 0; i < 9; ++i) {
         if (i != 2 && i != 5) {
            tmpArray[i] = reader.readInt() / 50000.0F - 15000.0F;
         } else if (ver == 0) {
            tmpArray[i] = (reader.readInt() / 5.0F - 15000.0F) * AppSettings.density;
         } else {
            // Other versions subtract before dividing: 750000250 gives 50 dp, which is 100 px at
            // density 2.
            tmpArray[i] = (reader.readInt() - 750000000) / 5.0F * AppSettings.density;
         }
      }

      matrix.setValues(tmpArray);
   }

   protected static void writeMatrix(DataWriter writer, Matrix matrix, float[] tmpArray) throws IOException {
      matrix.getValues(tmpArray);

      int n;
      for (int i = 0; i < 9; i++) {
         if (i != 2 && i != 5) {
            // Inverse of readMatrix: 1.0 becomes 750050000. Any result at or above
            // DataWriter.maxValue is written as maxValue.
            n = (int)((tmpArray[i] + 15000.0F) * 50000.0F);
            if (n >= DataWriter.maxValue) {
               writer.writeInt(DataWriter.maxValue);
            } else {
               writer.writeInt(n);
            }
         } else {
            // Translations always use the newer encoding, truncated by the int cast: 100 px at
            // density 2 becomes 750000250.
            n = (int)(tmpArray[i] / AppSettings.density * 5.0F) + 750000000;
            if (n >= DataWriter.maxValue) {
               writer.writeInt(DataWriter.maxValue);
            } else {
               writer.writeInt(n);
            }
         }
      }
   }

   public abstract void writeTo(DataWriter writer, float[] tmpArray) throws IOException;

   public abstract DrawElement copyElement(Context context, String str1, String str2);

   public void recordState(ItemList list, boolean flag) {
   }

   // Draws the element alone, with the painter of its type.
   public void draw(Context context, ColorRegistry registry, Canvas canvas, String noteDir, String noteName) {
      registry.get(type).draw(context, registry, canvas, this, new Path(), 1, noteDir, noteName, false, 0, false);
   }

   // The file the element shows; only images and framed groups have one.
   public File resolveFile(NoteDocument document) {
      return null;
   }

   // Reads one element record; markers are read here, records of an unmatched type are skipped.
   public static Object readElement(int version, String str1, String str2, DataReader rd, int stroke, boolean defaultMatrix, DrawContext drawContext, float[] tmpArray, int conflict, Paint.FontMetricsInt metrics) throws IOException {
      DrawElement drawelement;
      int clrObj = rd.readInt();
      ColorConstants boolCl = ColorRegistry.ColorPickerBinder.get(clrObj);
      Marker marker;

      // Marker body: an unused length, then left and top in the version-0 offset encoding, then
      // width and height in dp scaled and truncated to whole pixels, then a length-prefixed char
      // string.
      if (boolCl.type == ColorConstants.markerRenderer.type) {
          // record length, not needed here
          rd.readInt();
          marker = new Marker();
          marker.rect.left = (rd.readInt() / 5.0F - 15000.0F) * AppSettings.density;
          marker.rect.top = (rd.readInt() / 5.0F - 15000.0F) * AppSettings.density;
          marker.rect.right = marker.rect.left + (int)(rd.readInt() * AppSettings.density);
          marker.rect.bottom = marker.rect.top + (int)(rd.readInt() * AppSettings.density);
          int strLen = rd.readInt();
          // A length of zero or less means no text, exactly 1 means empty text, and a larger
          // length is read as that many chars; a short read throws.
          if (strLen <= 0) {
              str1 = null;
          } else if (strLen == 1) {
              str1 = "";
          } else {
              char[] chs = new char[strLen];
              if (chs.length != rd.read(chs)) {
                  throw new IOException();
              } else {
                  str1 = new String(chs);
              }
          }
          marker.text = str1;
          if (marker.text != null && marker.text.length() == 0) {
              marker.text = null;
              marker.emptyText = true;
          } else {
              marker.emptyText = false;
          }
         return marker;
      } else if (boolCl.type != clrObj) {
         int dataLen = rd.readInt();
         if (dataLen != rd.skip(dataLen)) {
            throw new IOException();
         }
          return null;
      } else {
         // Callers receive a Marker, null or a DrawElement and must check which.
         drawelement = boolCl.createElement(0, null, 1.0F);
         drawelement.readFrom(version, str1, str2, rd, stroke, defaultMatrix, drawContext, tmpArray, conflict, metrics);
         return drawelement;
      }
   }
}
