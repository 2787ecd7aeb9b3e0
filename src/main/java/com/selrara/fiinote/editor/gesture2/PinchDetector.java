/*
 * Tracks a two-finger pinch from raw MotionEvents and reports it to a TouchCallback. The second
 * finger going down starts it with onDown, moves report onMove with the new span and centre, and
 * dropping below two fingers ends it with settleZoom. measure sets startDistance only while
 * inactive, so later measurements give the span relative to it.
 */
package com.selrara.fiinote.editor.gesture2;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows two fingers. The span is their distance relative to the distance when the second one
 * went down, so it starts at 1; the centre is the point between them.
 */
public final class PinchDetector {
    private final TouchCallback callback;
    private boolean active;
    private float startDistance;
    /**
     * span stays -1 until two pointers are measured, and is also -1 when the start distance was 0.
     */
    private float span = -1, centerX, centerY;

    // The context is the activity the touches come from.
    public PinchDetector(final Context context, final TouchCallback callback) {
        this.callback = callback;
    }

    public final float getSpan() {
        return span;
    }

    public final float getCenterX() {
        return centerX;
    }

    public final float getCenterY() {
        return centerY;
    }

    private void measure(final MotionEvent event, final int skipIndex) {
        // The first two pointers that are not going up
        int first = -1, second = -1;
        // Stops once two pointers are found; skipIndex leaves out the finger that is lifting in
        // ACTION_POINTER_UP.
        for (int i = 0; i < event.getPointerCount() && second == -1; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first == -1) {
                first = i;
            } else {
                second = i;
            }
        }
        if (second == -1) {
            return;
        }
        final float dx = event.getX(second) - event.getX(first);
        final float dy = event.getY(second) - event.getY(first);
        centerX = (event.getX(first) + event.getX(second)) / 2;
        centerY = (event.getY(first) + event.getY(second)) / 2;
        final float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (!active) {
            startDistance = distance;
        }
        // Example: fingers 200 px apart at the start and 300 px apart now give a span of 1.5.
        span = startDistance > 0 ? distance / startDistance : -1;
    }

    public final boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!active && event.getPointerCount() >= 2) {
                    measure(event, -1);
                    active = true;
                    return callback.onDown(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    measure(event, -1);
                    return callback.onMove(this, event.getEventTime());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the lifting finger, so a count of 2 here means
                // one finger remains.
                if (active && event.getPointerCount() - 1 < 2) {
                    active = false;
                    callback.settleZoom();
                    return true;
                }
                if (active) {
                    // With three or more fingers the measured pair changes, so the start distance
                    // is rescaled to keep the span from jumping. Example: with an old span of 1.5
                    // and a new pair 240 px apart, measure takes 240 as the start, this gives 240
                    // / 1.5 = 160, and later moves divide by 160.
                    final float oldSpan = span;
                    active = false;
                    measure(event, event.getActionIndex());
                    active = true;
                    if (oldSpan > 0 && span > 0) {
                        startDistance /= oldSpan;
                        span = oldSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (active) {
                    active = false;
                    callback.settleZoom();
                    return true;
                }
                break;
        }
        return false;
    }
}
