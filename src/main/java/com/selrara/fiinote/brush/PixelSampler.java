/*
 * Lets a color-picking item read one pixel from a bitmap, either at the touch point or a fixed
 * distance above it, and draw a crosshair there. pickAt clamps and stores the point, samples the
 * pixel and shows its hex code in the note's message bar. drawCursor draws the crosshair, and both
 * methods apply the same offset from getCursorOffset. The hex label is cached and edited in place
 * until clearLabel drops it. The inherited drawing and stroke callbacks record nothing.
 */
package com.selrara.fiinote.brush;

import android.graphics.Color;
import com.wallet.univer.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

public final class PixelSampler extends ColorItem {
   private static Paint highlightPaint;
   private static Path crossPath;
   /**
    * Last sampled ARGB value: 0 when pickAt had no bitmap, -1 after applyColors.
    */
   private int color;
   private float x;
   private float y;
   /**
    * The six uppercase digits currently inside hexLabel, kept so the next call can find and
    * replace them.
    */
   private String hexText;
   private SpannableStringBuilder hexLabel;

   protected PixelSampler() {
      super(70, 0.0F, 0.0F, 0.0F, 0, false, true, true, true, 255);
      super.colorIndex = -1;
      super.color = -1;
   }

   // Samples above the touch point unless the setting asks for the touch point itself.
   private static int getCursorOffset() {
      // Both callers multiply this by AppSettings.density and cap it at the touch y.
      return AppSettings.get((Context)null).pickUnderFinger ? 0 : 60;
   }

   /**
    * Returns null unless toHexString gives eight digits, which needs a non-zero top alpha nibble.
    * For example, 0xFF336699 gives "ff336699" and the label shows 336699, while 0 gives "0" and
    * null. Later calls mutate and return the same label instance.
    */
   public final SpannableStringBuilder buildHexLabel(Context context, int color) {
      String s = Integer.toHexString(color);
      if (s.length() != 8) {
         return null;
      } else {
         if (this.hexText == null) {
            s = s.substring(2).toUpperCase();
            SpannableStringBuilder hexString = new SpannableStringBuilder(s);
            // This parses as (defaultColor != BLACK) == isDarkColor(color): the tint is gridColor
            // when both are true or both are false, and lineColor otherwise.
            hexString.setSpan(
               new TextTintSpan(
                  ThemePaints.defaultColor != Color.BLACK == FileUtils.isDarkColor(color) ? ThemePaints.gridColor : ThemePaints.lineColor
               ),
               0,
               hexString.length(),
               18
            );
            hexString.setSpan(new SwatchSpan(color), 0, hexString.length(), 18);
            // The format resource must contain "%s"; those two characters are replaced by the
            // spanned digits.
            SpannableStringBuilder format = new SpannableStringBuilder(context.getString(R.string.color_code_format));
            int index = TextUtils.indexOf(format, "%s");
            format.replace(index, index + 2, hexString);
            this.hexText = s;
            this.hexLabel = format;
         } else {
            // Reuse the existing label: swap the hex digits and update the spans in place.
            int colorReplaced = ThemePaints.defaultColor != Color.BLACK == FileUtils.isDarkColor(color) ? ThemePaints.gridColor : ThemePaints.lineColor;
            // Finds the previous digits by their text. Exactly six characters are replaced because
            // every accepted color leaves six digits after the alpha pair is dropped.
            int idx = TextUtils.indexOf(this.hexLabel, this.hexText);
            this.hexText = s.substring(2).toUpperCase();
            this.hexLabel.replace(idx, idx + 6, this.hexText);
            // The swatch span takes the new color, and the tint span is re-set so that it covers
            // exactly the six new digits.
            ColorLabelSpan[] spans = this.hexLabel.getSpans(idx, idx + 6, ColorLabelSpan.class);

            for (int i = spans.length - 1; i >= 0; i--) {
               if (spans[i] instanceof SwatchSpan) {
                  ((SwatchSpan)spans[i]).color = color;
               }

               if (spans[i] instanceof TextTintSpan) {
                  ((TextTintSpan)spans[i]).color = colorReplaced;
                  this.hexLabel.setSpan(spans[i], idx, idx + 6, 18);
               }
            }
         }

         return this.hexLabel;
      }
   }

   @Override
   public final DrawElement createElement(int valueint, float[] result, float density) {
      return null;
   }

   @Override
   public final void draw(Context context, ColorRegistry colorRegistry, Canvas canvas, DrawElement drawElement, Path clipPath, float viewScale, String canEdit, String radius, boolean canRedo, int resultUndo, boolean selectedOnly) {
   }

   @Override
   public final void drawPreview(Context context, ColorRegistry colorRegistry, Canvas canvas, int x1, int y1, int x2, int y2, float viewScale, int sideattexture, Path clipPath) {
   }

   @Override
   public final boolean addQuad(DrawElement drawElement, boolean selectedOnly, float x, float y, int querynearby, Rect outRect, Canvas canvas, Path clipPath, float viewScale) {
      return true;
   }

   @Override
   public final float getSpacing(DrawElement drawElement) {
      return 0.0F;
   }

   @Override
   public final boolean beginStroke(DrawElement element, float deltaX, float deltaY, int visibilty, float border) {
      return true;
   }

   @Override
   public final boolean isSampler() {
      return true;
   }

   @Override
   public final void release(DrawElement element) {
   }

   @Override
   public final void applyColors(Context context, ColorPickerPrefs prefs) {
      this.alpha = 0;
      this.paintSize = 0.0F;
      this.colorIndex = -1;
      this.color = -1;
   }

   @Override
   public final boolean addLine(DrawElement element, boolean isMasked, float x, float y) {
      return true;
   }

   public final void drawCursor(Canvas canvas, Bitmap bitmap) {
      float len = 23.0F * AppSettings.scale;
      if (highlightPaint == null) {
         crossPath = new Path();
         (highlightPaint = new Paint()).setStyle(Paint.Style.FILL);
         highlightPaint.setColor(-8355712);
         // Inverts the colors underneath the cross.
         ColorMatrix colorMatrix = new ColorMatrix(
            new float[]{-1.0F, 0.0F, 0.0F, 0.0F, 255.0F, 0.0F, -1.0F, 0.0F, 0.0F, 255.0F, 0.0F, 0.0F, -1.0F, 0.0F, 255.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F}
         );
         highlightPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
      }

      // Uses the same offset as pickAt, so the cross sits on the sampled pixel. With y=40 and
      // density 2, the offset of 120 is cut to 40 and the cross lands on row 0.
      float offset = Math.min(this.y, AppSettings.density * getCursorOffset());
      crossPath.rewind();
      crossPath.addRect(this.x - len, this.y - offset - 0.5F, this.x + len, this.y - offset + 0.5F, Path.Direction.CCW);
      crossPath.addRect(this.x - 0.5F, this.y - offset - len, this.x + 0.5F, this.y - offset + len, Path.Direction.CCW);
      // With a bitmap, the cross becomes a clip and the bitmap is redrawn through it with the
      // inverting filter. The clip stays on the canvas after return.
      if (bitmap != null) {
         canvas.clipPath(crossPath);
         canvas.drawBitmap(bitmap, 0.0F, 0.0F, highlightPaint);
      } else {
         canvas.drawPath(crossPath, highlightPaint);
      }
   }

   public final void pickAt(FiiNote note, Bitmap source, float x, float y) {
      if (y < 0.0F) {
         y = 0.0F;
      }

      if (x < 0.0F) {
         x = 0.0F;
      }

      // Negative coordinates are clamped to zero, and x is also clamped to the bitmap width. y is
      // stored as given; only the sampled row is clamped to the height.
      this.x = x;
      this.y = y;
      if (source != null) {
         if (this.x >= source.getWidth()) {
            this.x = source.getWidth() - 1;
         }

         // Example: y=300, density 2 and offset 60 give row 180. The min keeps the row at zero or
         // above.
         int row = (int)(this.y - Math.min(this.y, AppSettings.density * getCursorOffset()));
         if (row >= source.getHeight()) {
            row = source.getHeight() - 1;
         }

         this.color = source.getPixel((int)this.x, row);
         // Nothing is shown when the color has too few hex digits for a label.
         SpannableStringBuilder hex = this.buildHexLabel(note, this.color);
         if (hex != null) {
            note.messageBar.show(hex, null, null, null, null, null, false, false, false, 0, true, true);
         }
      } else {
         this.color = 0;
      }
   }

   public final int getColor() {
      return this.color;
   }

   /**
    * The next buildHexLabel then rebuilds the label from the format resource.
    */
   public final void clearLabel() {
      this.hexLabel = null;
      this.hexText = null;
   }
}
