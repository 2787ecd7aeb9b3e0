/*
 * Draws a texture brush by stamping a cached, color-tinted bitmap many times along a smoothed
 * stroke. Live input arrives through beginStroke, then addQuad or addLine, which record x, y,
 * pressure triples into a TimedShape, grow its bounds and the dirty rect, and stamp the new span.
 * draw later replays the stored triples, either forward or, for some open strokes, backward from
 * an extended tip. The smoother, cursor, lastX/lastY, currentWidth, matrix and paint are mutable
 * state shared across these calls, so beginStroke must come before addQuad. The texture must be
 * loaded through applyColors before BitmapCache returns a bitmap.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.canvas.element.TimedShape;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.gesture2.CursorState;
import com.selrara.fiinote.editor.gesture2.SmoothingFilter;
import com.selrara.fiinote.editor.gesture2.TouchInput;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class TextureBrush extends PointBasePainter {
   /**
    * Smoothed width at the latest input, set from pressure in startStroke and carried between
    * drawStampPoint calls.
    */
   private float currentWidth;
   /**
    * Reused for every stamp; stamp resets it with setScale before it translates.
    */
   private Matrix matrix = new Matrix();
   /**
    * The smoother plans or resets toward each new point, and its step moves cursor, whose x, y and
    * width mark where the next stamped span starts.
    */
   private SmoothingFilter smoother = new SmoothingFilter();
   private CursorState cursor = new CursorState();
   private final Paint paint = new Paint();
   /**
    * Share of stamps kept when wide spans are thinned: skipChance is zoom times (1 - density), so
    * 0.8 at zoom 1 drops about one stamp in five.
    */
   private float density;
   private PenStroke dashStroke;
   /**
    * Preview stroke as x, y, pressure triples; drawPreview scales the x and y values in place
    * once.
    */
   private float[] points = new float[] {15.0F, 17.0F, 1.0F, 22.875F, 21.25F, 351.0F, 30.75F, 23.375F, 661.0F, 38.625F, 25.5F, 941.0F, 46.5F, 25.5F, 1171.0F, 54.375F, 25.5F, 1561.0F, 62.25F, 23.375F, 1901.0F, 70.125F, 21.25F, 2251.0F, 78.0F, 17.0F, 2521.0F, 78.0F, 17.0F, 2871.0F, 85.875F, 12.75F, 2545.0F, 93.75F, 10.625F, 2206.0F, 101.625F, 8.5F, 1818.0F, 109.5F, 8.5F, 1571.0F, 117.375F, 8.5F, 1352.0F, 125.25F, 10.625F, 1133.0F, 133.125F, 12.75F, 828.0F, 141.0F, 17.0F, 626.0F};
   /**
    * Latest raw input point, as opposed to the smoothed cursor position.
    */
   protected float lastX;
   protected float lastY;
   private final int textureResId;

   protected TextureBrush() {
      super(12, 2.4F, 30.0F, 15.0F, 255, true, false, false, true, 17);
      this.colorIndex = -1;
      this.textureResId = R.drawable.abc_list_selector_background_transition_holo_dark;
      this.paint.setFlags(3);
      this.density = 0.8F;
   }

   /**
    * Stamps along the span from start to end, stepping a position from 0 to 1, and returns the
    * width reached. step is the fraction of the span per stamp. With fixed spacing it is 3 * scale
    * / distance, widened when zoomed out, so scale 1, zoom 1 and distance 30 give 0.1 and eleven
    * positions. Otherwise it is a tenth of the narrower width over distance, so widths 20 and 30
    * over distance 40 give 0.05. A zero distance draws nothing.
    */
   private float drawSpaced(Bitmap bitmap, float distance, Canvas canvas, float startX, float startY, float startWidth, float endX, float endY, float endWidth, float zoom, float maxWidth, int alpha) {
      if(distance == 0.0F) {
         return endWidth;
      } else {
         float step;
         if(AppSettings.fixedSpacing) {
            step = 3.0F * AppSettings.scale;
            if(zoom < 1.0F) {
               step /= zoom;
            }

            step /= distance;
         } else {
            step = Math.min(startWidth, endWidth) / 10.0F / zoom / distance;
            // The floor caps a span at about a thousand steps.
            if(step < 0.001F) {
               step = 0.001F;
            }
         }

         // The width changes by its share per step, but never by more than 0.5 * scale / zoom, so
         // the returned width can fall short of endWidth; widths 20 to 30 with step 0.05 give 0.5,
         // exactly the cap at scale 1 and zoom 1.
         float widthStep;
         if(endWidth > startWidth) {
            widthStep = Math.min(0.5F * AppSettings.scale / zoom, (endWidth - startWidth) * step);
         } else {
            widthStep = Math.max(-0.5F * AppSettings.scale / zoom, (endWidth - startWidth) * step);
         }

         // Stamps narrower than this escape the random skip; once zoom pushes skipChance above 1,
         // every wider stamp is skipped.
         float minStampWidth = 10.0F * AppSettings.scale / zoom;
         float skipChance = zoom * (1.0F - this.density);
         float position = 0.0F;

         do {
            // thin stamps are always drawn, wider ones are thinned out at random
            if(random.nextFloat() < 1.0F - skipChance || startWidth < minStampWidth) {
               this.stamp(bitmap, canvas, position * (endX - startX) + startX + 0.0F, position * (endY - startY) + startY + 0.0F, startWidth, maxWidth, alpha);
            }

            // Position is clamped to exactly 1, so the end gets one stamp attempt and the loop
            // then stops.
            if(position == 1.0F) {
               break;
            }

            position += step;
            if(position > 1.0F) {
               position = 1.0F;
            }

            startWidth += widthStep;
         } while(true);

         return startWidth;
      }
   }

   /**
    * A zero pressure keeps the nominal width, and a pressure above 10000 is treated as 3333.
    * random is seeded with the stroke's time stamp by both beginStroke and draw, so live drawing
    * and replay start from one seed.
    */
   private void startStroke(float x, float y, int pressure, long seed, float width, int color, boolean closed) {
      this.lastX = x;
      this.lastY = y;
      if(pressure == 0) {
         this.currentWidth = width;
      } else {
         float clampedPressure;
         if(pressure > 10000) {
            clampedPressure = 3333.0F;
         } else {
            clampedPressure = (float)pressure;
         }

         this.currentWidth = TouchInput.pressureWidth(width, clampedPressure, closed, 0.0F);
      }

      this.cursor.reset(x, y, this.currentWidth);
      random.setSeed(seed);
      // Alpha comes from the top byte of the ARGB color.
      this.paint.setAlpha(color >> 24 & 255);
   }

   /**
    * Scales the bitmap so its width equals size and centers it on the point. Stamps at most a
    * third of maxWidth get alpha times (0.2 + size / maxWidth), and those at most half get 0.3
    * plus that ratio: with maxWidth 30 and alpha 255, size 9 gives 127 and size 12 gives 178. Any
    * throwable is swallowed.
    */
   private void stamp(Bitmap bitmap, Canvas canvas, float centerX, float centerY, float size, float maxWidth, int alpha) {
      try {
         if(bitmap != null) {
            float scale = size / (float)bitmap.getWidth();
            this.matrix.setScale(scale, scale);
            // small stamps are drawn more transparent
            if(3.0F * size <= maxWidth) {
               this.paint.setAlpha((int)((float)alpha * (0.2F + size / maxWidth)));
            } else if(2.0F * size <= maxWidth) {
               this.paint.setAlpha((int)((float)alpha * (0.3F + size / maxWidth)));
            } else {
               this.paint.setAlpha(alpha);
            }

            this.matrix.postTranslate(centerX - size / 2.0F, centerY - size / 2.0F);
            canvas.drawBitmap(bitmap, this.matrix, this.paint);
         }
      } catch (Throwable ignored) {
      }

   }

   /**
    * Moves the cursor one smoother step toward the input point and stamps the span it covers. When
    * continued, a drop in width applies to the cursor at once, while an increase is left to the
    * smoother's plan; otherwise the smoother is reset at the point.
    */
   private boolean drawStampPoint(Bitmap bitmap, boolean continued, Canvas canvas, float x, float y, int pressure, float width, boolean closed, float zoom, int alpha) {
      if(pressure > 10000) {
         pressure = 3333;
      }

      float fromX = this.cursor.x;
      float fromY = this.cursor.y;
      float targetWidth = TouchInput.pressureWidth(width, pressure, closed, 0.0F);
      if(continued) {
         if(this.currentWidth > targetWidth) {
            this.cursor.width = targetWidth;
            this.currentWidth = targetWidth;
         }

         this.smoother.plan(fromX, fromY, this.currentWidth, x, y, targetWidth);
      } else {
         this.smoother.reset(x, y, targetWidth);
      }

      float fromWidth = this.cursor.width;
      this.smoother.step(this.cursor, 1.0F);
      this.currentWidth = this.cursor.width;
      float distance = FileUtils.hypot(this.cursor.x - fromX, this.cursor.y - fromY);
      if(distance >= 1.0F) {
         this.drawSpaced(bitmap, distance, canvas, fromX, fromY, fromWidth, this.cursor.x, this.cursor.y, this.cursor.width, zoom, width, alpha);
      } else {
         this.cursor.x = fromX;
         this.cursor.y = fromY;
         this.cursor.width = fromWidth;
      }

      // The raw point is kept for addQuad's next midpoint and jitter check.
      this.lastX = x;
      this.lastY = y;
      return true;
   }

   @Override
   public final DrawElement createElement(int color, float[] strokePoints, float zoom) {
      return new TimedShape(this.type, FileUtils.withAlpha(this.alpha, color), this.paintSize * AppSettings.scale / zoom, strokePoints, null);
   }

   @Override
   public final void drawPreview(Context context, ColorRegistry registry, Canvas canvas, int previewWidth, int previewHeight, int color, int style, float strokeWidth, int state, Path path) {
      if(this.dashStroke == null) {
         // scale the preview coordinates once, pressure values stay as they are
         for(int index = 0; index < this.points.length; ++index) {
            if(index % 3 != 2) {
               this.points[index] *= AppSettings.scale;
            }
         }

         this.dashStroke = (PenStroke)this.createElement(color, this.points, 1.0F);
         this.dashStroke.strokeWidth = strokeWidth;
         this.dashStroke.pointCount = this.points.length;
      } else {
         this.dashStroke.color = FileUtils.withAlpha(state, color);
         this.dashStroke.strokeWidth = strokeWidth;
      }

      // Lowering density to 0.6 raises skipChance at zoom 1 from 0.2 to 0.4 for this draw only.
      float savedDensity = this.density;
      this.density = 0.6F;
      this.draw(context, registry, canvas, this.dashStroke, path, 1.0F, null, null, false, 1, false);
      this.density = savedDensity;
   }

   @Override
   public final void draw(Context context, ColorRegistry registry, Canvas canvas, DrawElement element, Path path, float zoom, String text, String subText, boolean selected, int layer, boolean preview) {
      TimedShape stroke = (TimedShape)element;
      boolean started = false;
      if(stroke.pointCount >= 3) {
         float tipX = stroke.points[stroke.pointCount - 3];
         float endY = stroke.points[stroke.pointCount - 2];
         float prevY;
         float prevX;
         if(stroke.pointCount >= 6) {
            // The cursor starts at the midpoint of the last two points, where the recorded quads
            // end; with a single point, prev stays at the origin.
            prevX = this.cursor.x = (stroke.points[stroke.pointCount - 6] + stroke.points[stroke.pointCount - 3]) / 2.0F;
            prevY = this.cursor.y = (stroke.points[stroke.pointCount - 5] + stroke.points[stroke.pointCount - 2]) / 2.0F;
         } else {
            prevY = 0.0F;
            prevX = 0.0F;
         }

         // Holding the cache monitor for the whole draw stops a concurrent put from recycling the
         // bitmap mid-stamp; get re-enters the same monitor.
         synchronized(BitmapCache.instance) {
            Bitmap bitmap = BitmapCache.instance.get(this.textureResId, stroke.color);
            if(bitmap != null) {
               if(!stroke.closed && stroke.pointCount >= 9 && stroke.style != 0 && (tipX != prevX || endY != prevY) && stroke.minWidth != 0.0F && stroke.minWidth != Float.MAX_VALUE) {
                  // extend the stroke end by its style length and draw it backwards to a tapered tip
                  float pressure = stroke.points[stroke.pointCount - 4];
                  float clampedPressure = pressure > 10000.0F ? 3333.0F : pressure;
                  float tipY;
                  // The end is pushed style * scale further along the last direction, on the axis
                  // with the larger change. From (0,0) to (10,5) the slope is 0.5, so with style 4
                  // and scale 1 x becomes 14 and y 7; to (2,10) the slope is 5, so y becomes 14
                  // and x 2.8. A near-vertical step moves only y.
                  if(Math.abs(tipX - prevX) < 1.0F) {
                     if(endY > prevY) {
                        tipY = (float)stroke.style * AppSettings.scale + endY;
                     } else {
                        tipY = endY - (float)stroke.style * AppSettings.scale;
                     }
                  } else {
                     float slope = (endY - prevY) / (tipX - prevX);
                     if(!(slope > 1.0F) && !(slope < -1.0F)) {
                        if(tipX > prevX) {
                           tipX = (float)stroke.style * AppSettings.scale + tipX;
                        } else {
                           tipX -= (float)stroke.style * AppSettings.scale;
                        }

                        tipY = (tipX - prevX) * slope + prevY;
                     } else {
                        if(endY > prevY) {
                           tipY = (float)stroke.style * AppSettings.scale + endY;
                        } else {
                           tipY = endY - (float)stroke.style * AppSettings.scale;
                        }

                        tipX = (tipY - prevY) / slope + prevX;
                     }
                  }

                  // The tip is 0.4 of the width that minWidth gives as a pressure, but never under
                  // 0.75 * scale.
                  float tipWidth = Math.max(TouchInput.pressureWidth(stroke.strokeWidth, stroke.minWidth, false, 0.0F) * 0.4F, 0.75F * AppSettings.scale);
                  float endWidth = TouchInput.pressureWidth(stroke.strokeWidth, clampedPressure, false, 0.0F);
                  // One smoother step from the last point toward the second-last sets the tail
                  // width, which tapers to a third at the extended tip.
                  this.smoother.plan(stroke.points[stroke.pointCount - 3], stroke.points[stroke.pointCount - 2], tipWidth, stroke.points[stroke.pointCount - 6], stroke.points[stroke.pointCount - 5], endWidth);
                  this.smoother.step(this.cursor, 1.0F);
                  float width = this.cursor.width;
                  this.drawSpaced(bitmap, FileUtils.hypot(tipX - prevX, tipY - prevY), canvas, prevX, prevY, width, tipX, tipY, width / 3.0F, zoom, stroke.strokeWidth, stroke.getAlpha());
                  boolean tapering = true;

                  // Walks from the third-last point back to the first, stamping from the previous
                  // smoothed spot to each new one.
                  for(int index = stroke.pointCount - 9; index >= 0; index -= 3) {
                     float pointX = stroke.points[index];
                     float pointY = stroke.points[index + 1];
                     float pointPressure = stroke.points[index + 2];
                     if(pointPressure > 10000.0F) {
                        pointPressure = 3333.0F;
                     }

                     float pointWidth;
                     if(tapering) {
                        pointWidth = TouchInput.pressureWidth(stroke.strokeWidth, pointPressure, false, 0.0F);
                        if(pointWidth < 1.8F * width) {
                           tapering = false;
                           pointWidth = TouchInput.pressureWidth(stroke.strokeWidth, pointPressure, false, 0.0F);
                        }
                     } else {
                        pointWidth = TouchInput.pressureWidth(stroke.strokeWidth, pointPressure, false, 0.0F);
                     }

                     this.smoother.reset(pointX, pointY, pointWidth);
                     float fromWidth = this.cursor.width;
                     this.smoother.step(this.cursor, 1.0F);
                     float distance = FileUtils.hypot(this.cursor.x - prevX, this.cursor.y - prevY);
                     if(distance >= 1.0F) {
                        this.drawSpaced(bitmap, distance, canvas, prevX, prevY, width, this.cursor.x, this.cursor.y, this.cursor.width, zoom, stroke.strokeWidth, stroke.getAlpha());
                        prevX = this.cursor.x;
                        prevY = this.cursor.y;
                     } else {
                        this.cursor.x = prevX;
                        this.cursor.y = prevY;
                        this.cursor.width = fromWidth;
                     }

                     width = this.cursor.width;
                  }

                  // Closes any remaining gap to the first point at constant width.
                  float firstX = stroke.points[0];
                  float firstY = stroke.points[1];
                  if(firstX != this.cursor.x || firstY != this.cursor.y) {
                     this.drawSpaced(bitmap, FileUtils.hypot(firstX - this.cursor.x, firstY - this.cursor.y), canvas, this.cursor.x, this.cursor.y, width, firstX, firstY, width, zoom, stroke.strokeWidth, stroke.getAlpha());
                  }
               } else {
                  // The stroke itself is changed, so open strokes skip the tail test above on
                  // later draws and only closed strokes reach the style extension below.
                  if(!stroke.closed) {
                     stroke.style = 0;
                  }

                  boolean justStarted = false;

                  // The first triple starts the stroke, and pressure is rounded to the nearest
                  // int. Only the point right after the start is passed as continued; later points
                  // reset the smoother at themselves.
                  for(int index = 0; index < stroke.pointCount && index + 2 < stroke.pointCount; index += 3) {
                     if(started) {
                        this.drawStampPoint(bitmap, justStarted, canvas, stroke.points[index], stroke.points[index + 1], (int)(stroke.points[index + 2] + 0.5F), stroke.strokeWidth, stroke.closed, zoom, stroke.getAlpha());
                        justStarted = false;
                     } else {
                        this.startStroke(stroke.points[index], stroke.points[index + 1], (int)(stroke.points[index + 2] + 0.5F), stroke.timeStamp, stroke.strokeWidth, stroke.color, stroke.closed);
                        justStarted = true;
                        started = true;
                     }
                  }

                  if(started) {
                     short style = stroke.style;
                     float strokeWidth = stroke.strokeWidth;
                     int alpha = stroke.getAlpha();
                     // A single point leaves justStarted true and is drawn as two full-width
                     // stamps on one spot.
                     if(justStarted) {
                        this.stamp(bitmap, canvas, this.lastX, this.lastY, strokeWidth, strokeWidth, alpha);
                        this.stamp(bitmap, canvas, this.lastX, this.lastY, strokeWidth, strokeWidth, alpha);
                     } else {
                        float fromX = this.cursor.x;
                        float fromY = this.cursor.y;
                        // The cursor trails the raw last point, and this closes the gap. A stroke
                        // wider than 1.2 * scale / zoom with a positive style extends the end by
                        // the same axis rule as the backward tip and tapers it to a third.
                        if(this.lastX != fromX || this.lastY != fromY) {
                           if(this.currentWidth > 1.2D * AppSettings.scale / zoom && style > 0) {
                              // extend the last segment by the style length and taper it
                              if(Math.abs(this.lastX - fromX) < 1.0F) {
                                 if(this.lastY > fromY) {
                                    this.lastY = (float)style * AppSettings.scale + this.lastY;
                                 } else {
                                    this.lastY -= (float)style * AppSettings.scale;
                                 }
                              } else {
                                 float slope = (this.lastY - fromY) / (this.lastX - fromX);
                                 if(!(slope > 1.0F) && !(slope < -1.0F)) {
                                    if(this.lastX > fromX) {
                                       this.lastX = (float)style * AppSettings.scale + this.lastX;
                                    } else {
                                       this.lastX -= (float)style * AppSettings.scale;
                                    }

                                    this.lastY = (this.lastX - fromX) * slope + fromY;
                                 } else {
                                    if(this.lastY > fromY) {
                                       this.lastY = (float)style * AppSettings.scale + this.lastY;
                                    } else {
                                       this.lastY -= (float)style * AppSettings.scale;
                                    }

                                    this.lastX = (this.lastY - fromY) / slope + fromX;
                                 }
                              }

                              this.drawSpaced(bitmap, FileUtils.hypot(this.lastX - fromX, this.lastY - fromY), canvas, fromX, fromY, this.currentWidth, this.lastX, this.lastY, this.currentWidth / 3.0F, zoom, strokeWidth, alpha);
                           } else {
                              this.drawSpaced(bitmap, FileUtils.hypot(this.lastX - fromX, this.lastY - fromY), canvas, fromX, fromY, this.currentWidth, this.lastX, this.lastY, this.currentWidth, zoom, strokeWidth, alpha);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }

   @Override
   public final void applyColors(Context context, ColorPickerPrefs prefs) {
      BitmapCache.instance.load(context, this.textureResId);
      this.colorIndex = -1;
      this.alpha = prefs.getOpacity(this.type, this.getDefaultOpacity());
      this.paintSize = prefs.getPaintSize(this.type, this.getDefaultSize());
      this.color = -1;
   }

   @Override
   public final boolean beginStroke(DrawElement element, float x, float y, int pressure, float zoom) {
      TimedShape stroke = (TimedShape)element;
      stroke.timeStamp = System.currentTimeMillis();
      stroke.path.moveTo(x, y);
      stroke.addPoint(x, y, pressure);
      this.startStroke(x, y, pressure, stroke.timeStamp, stroke.strokeWidth, stroke.color, stroke.closed);
      return true;
   }

   @Override
   public final boolean addLine(DrawElement element, boolean offset, float x, float y) {
      TimedShape stroke = (TimedShape)element;
      // offset moves the point half a stroke width right and down.
      if(offset) {
         x += stroke.strokeWidth / 2.0F;
         y += stroke.strokeWidth / 2.0F;
      }

      stroke.path.lineTo(x, y);
      int halfWidth = (int)(this.computeWidth(stroke) / 2.0F + 0.5F);
      float minX = Math.min(x, this.cursor.x);
      float maxX = Math.max(x, this.cursor.x);
      float minY = Math.min(y, this.cursor.y);
      float maxY = Math.max(y, this.cursor.y);
      // A right edge of -Float.MAX_VALUE marks bounds not yet set, so the first segment sets them
      // and later ones union.
      if(stroke.bounds.right == -3.4028235E38F) {
         stroke.bounds.set(minX - (float)halfWidth, minY - (float)halfWidth, maxX + (float)halfWidth, maxY + (float)halfWidth);
      } else {
         stroke.bounds.union(minX - (float)halfWidth, minY - (float)halfWidth, maxX + (float)halfWidth, maxY + (float)halfWidth);
      }

      this.lastX = x;
      this.lastY = y;
      return true;
   }

   @Override
   public final boolean addQuad(DrawElement element, boolean continued, float x, float y, int pressure, Rect dirty, Canvas canvas, Path path, float zoom) {
      if(continued && Math.abs(this.lastX - x) < 1.0F * AppSettings.scale && Math.abs(this.lastY - y) < 1.0F * AppSettings.scale) {
         return false;
      } else {
         TimedShape stroke = (TimedShape)element;
         float midX = (this.lastX + x) / 2.0F;
         float midY = (this.lastY + y) / 2.0F;
         stroke.path.quadTo(this.lastX, this.lastY, midX, midY);
         stroke.addPoint(x, y, pressure);
         float minX = Math.min(this.lastX, midX);
         float maxX = Math.max(this.lastX, midX);
         float minY = Math.min(this.lastY, midY);
         float maxY = Math.max(this.lastY, midY);
         // While either rectangle is still empty, the box is widened to include the cursor, where
         // stamping starts.
         if(stroke.bounds.right == -3.4028235E38F || dirty.right == Integer.MIN_VALUE) {
            if(!(minX < this.cursor.x)) {
               minX = this.cursor.x;
            }

            if(!(maxX > this.cursor.x)) {
               maxX = this.cursor.x;
            }

            if(!(minY < this.cursor.y)) {
               minY = this.cursor.y;
            }

            if(!(maxY > this.cursor.y)) {
               maxY = this.cursor.y;
            }
         }

         int halfWidth = (int)(this.computeWidth(stroke) / 2.0F + 0.5F);
         if(stroke.bounds.right == -3.4028235E38F) {
            stroke.bounds.set(minX - (float)halfWidth, minY - (float)halfWidth, maxX + (float)halfWidth, maxY + (float)halfWidth);
         } else {
            stroke.bounds.union(minX - (float)halfWidth, minY - (float)halfWidth, maxX + (float)halfWidth, maxY + (float)halfWidth);
         }

         // Integer.MIN_VALUE on dirty.right marks an empty dirty rect; the int casts truncate the
         // padded edges toward zero.
         if(dirty.right == Integer.MIN_VALUE) {
            dirty.set((int)(minX - (float)halfWidth), (int)(minY - (float)halfWidth), (int)(maxX + (float)halfWidth), (int)(maxY + (float)halfWidth));
         } else {
            dirty.union((int)(minX - (float)halfWidth), (int)(minY - (float)halfWidth), (int)(maxX + (float)halfWidth), (int)(maxY + (float)halfWidth));
         }

         // The lock is held for the same reason as in draw: the tinted bitmap must not be recycled
         // while it is stamped.
         synchronized(BitmapCache.instance) {
            this.drawStampPoint(BitmapCache.instance.get(this.textureResId, stroke.color), continued, canvas, x, y, pressure, stroke.strokeWidth, stroke.closed, zoom, stroke.getAlpha());
         }

         return true;
      }
   }

   @Override
   public final float getSpacing(DrawElement element) {
      return this.computeWidth(element);
   }

   @Override
   public final float computeWidth(DrawElement element) {
      return (((TimedShape)element).strokeWidth + 1.0F) * 1.37F;
   }

   @Override
   public final void release(DrawElement element) {
      ColorRegistry.ColorPickerBinder.pen.release(element);
   }
}
