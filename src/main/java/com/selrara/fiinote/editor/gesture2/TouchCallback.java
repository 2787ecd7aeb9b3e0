package com.selrara.fiinote.editor.gesture2;

import android.view.MotionEvent;

/**
 * Receives the two-finger gesture that a PinchDetector recognises.
 */
public interface TouchCallback {
    /** A second finger went down; the span starts at 1. */
    boolean onDown(PinchDetector detector, MotionEvent event);

    /** The fingers moved; time is the event time in ms. */
    boolean onMove(PinchDetector detector, long time);

    /** Fewer than two fingers are left. */
    void settleZoom();
}
