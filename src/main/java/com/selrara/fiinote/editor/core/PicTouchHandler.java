/*
 * Turns touch input into zoom and scroll for the picture view: PinchDetector calls onDown, onMove
 * and settleZoom, while handleTouch decides whether the event is consumed. A span change beyond
 * 20% makes the gesture a zoom; a move over 20 density-scaled pixels without one locks it to
 * scrolling. On release the zoom is clamped to 1..25 and, if no zoom happened, the tracked
 * velocity may start a fling.
 */
package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.PinchDetector;
import com.selrara.fiinote.editor.gesture2.TouchCallback;
import com.selrara.fiinote.storage.AppSettings;

public final class PicTouchHandler implements TouchCallback {
 private final PicView view;
 private PinchDetector pinchDetector;
 /**
  * startSpan is -1 outside a gesture, which makes onMove and settleZoom do nothing; baseScale is
  * the zoom at gesture start.
  */
 private float startSpan = -1, baseScale;
 private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
 private boolean scrolled = false, zoomed = false, touching = false, settling;

 public PicTouchHandler(FiiNote note, PicView view) {
  this.view = view;
  pinchDetector = new PinchDetector(note, this);
 }

 @Override
 public final void settleZoom() {
  if (startSpan == -1)
   return;
  lastX = lastY = Integer.MIN_VALUE;
  settling = true;
  view.zoomed = false;
  float spanDistance = pinchDetector.getSpan();
  if (!scrolled && spanDistance > 0 && (startSpan < 0 || spanDistance < startSpan * 0.9f || spanDistance > startSpan * 1.1f)
    && (spanDistance < startSpan * 0.8f || spanDistance > startSpan * 1.2f)) {
   // The ratio is damped: a span ratio of 1.5 becomes about 1.43, and 0.5 becomes about 0.53.
   float scale = spanDistance / startSpan;
   if (scale > 1.1) {
    scale /= 1.05;
   } else if (scale < 0.9) {
    scale /= 0.95;
   }
   view.zoom *= scale;
  }
  if (view.zoom <= 1) {
   view.zoom = 1.0f;
  } else if (view.zoom > 25.0f) {
   view.zoom = 25.0f;
  } else {
   // Snap back to the scale at gesture start when it barely changed
   float scale = view.zoom / baseScale;
   // For example, base 2 and zoom 2.1 give a ratio of 1.05, so the zoom returns to 2.
   if (scale < 1.1 && scale > 0.9)
    view.zoom = baseScale;
  }
  scrolled = false;
  view.invalidate();
  startSpan = -1;
  if (!zoomed) {
   AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
   int dx = AppSettings.flingTracker.getVelocityX();
   int dy = AppSettings.flingTracker.getVelocityY();
   // Velocity is negated to match moveScroll, which scrolls by the previous minus the current
   // position.
   if (Math.abs(dx) > AppSettings.scrollThreshold || Math.abs(dy) > AppSettings.scrollThreshold)
    view.fling(-dx, -dy);
  } else {
   zoomed = false;
   view.clampScroll();
  }
 }

 public final boolean handleTouch(MotionEvent event) {
  if (AppSettings.currentNote == null)
   return false;
  boolean handled = false;
  int pointerCount = event.getAction();
  if (pointerCount == MotionEvent.ACTION_DOWN && !view.scroller.isFinished()) {
   view.scroller.abortAnimation();
  }

  if (touching && (pointerCount == MotionEvent.ACTION_UP || pointerCount == MotionEvent.ACTION_CANCEL)) {
   touching = false;
   scrolled = false;
  }
  pinchDetector.onTouchEvent(event);
  // While a pinch gesture runs (startSpan positive) every event is consumed; after a zoom settles,
  // events are consumed until up or cancel.
  if (startSpan > 0) {
   touching = false;
   handled = true;
  } else if (settling) {
   if (pointerCount == MotionEvent.ACTION_CANCEL || pointerCount == MotionEvent.ACTION_UP)
    settling = false;
   handled = true;
  } else
   handled = touching;
  return handled;
 }

 @Override
 public final boolean onMove(PinchDetector detector, long duration) {
  if (startSpan < 0)
   return false;
  float spanDistance = pinchDetector.getSpan();
  int x = (int) pinchDetector.getCenterX();
  int y = (int) pinchDetector.getCenterY();
  if (!scrolled && spanDistance > 0 && (zoomed || spanDistance < startSpan * 0.8f || spanDistance > startSpan * 1.2f)) {
   if (!zoomed) {
    zoomed = true;
   }
   float preZoom = view.zoom;
   view.zoom *= spanDistance / startSpan;
   float scale = spanDistance / startSpan;
   // When clamped, scale is recomputed so zoomAt applies the ratio actually used: at zoom 20 with
   // a span ratio of 1.5, zoom caps at 25 and scale becomes 1.25.
   if (view.zoom <= 1) {
    view.zoom = 1.0f;
    scale = view.zoom / preZoom;
   } else if (view.zoom > 25.0f) {
    view.zoom = 25.0f;
    scale = view.zoom / preZoom;
   }
   view.zoomAt(scale, x, y);
   view.invalidate();
   // Resetting startSpan makes each later step relative to the latest span, so the factors
   // compound.
   startSpan = spanDistance;

   lastX = x;
   lastY = y;
  } else {
   if (!zoomed) {
    AppSettings.flingTracker.addSample(x, y, duration);
    if (lastX > Integer.MIN_VALUE) {
     // A large move without a notable span change locks the gesture to scrolling
     if (!scrolled && !(spanDistance < startSpan * 0.8f) && !(spanDistance > startSpan * 1.2f)
       && (Math.abs(lastY - y) > 20 * AppSettings.density || Math.abs(lastX - x) > 20 * AppSettings.density)) {
      scrolled = true;
     }
     // Finger movement is divided by zoom to turn screen pixels into content units; when
     // moveScroll returns true the fling samples are reset.
     if (view.moveScroll((int) ((lastX - x) / view.zoom), (int) ((lastY - y) / view.zoom)))
      AppSettings.flingTracker.reset();
    }
   }
  }
  lastX = x;
  lastY = y;
  return false;
 }

 @Override
 public final boolean onDown(PinchDetector detector, MotionEvent event) {
  baseScale = view.zoom;
  view.zoomed = true;
  AppSettings.flingTracker.reset();
  AppSettings.flingTracker.addSample(pinchDetector.getCenterX(), pinchDetector.getCenterY(), event.getEventTime());
  zoomed = false;
  lastX = (int) pinchDetector.getCenterX();
  lastY = (int) pinchDetector.getCenterY();
  startSpan = 1;
  scrolled = false;
  view.reset();

  return true;
 }
}
