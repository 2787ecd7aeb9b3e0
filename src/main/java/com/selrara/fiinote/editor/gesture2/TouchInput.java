package com.selrara.fiinote.editor.gesture2;

import android.view.MotionEvent;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Pressure of handwriting samples as a short, 10000 for full pressure and NORMAL for the plain
 * width. A stylus reports its own pressure; between startPressure and stopPressure a finger gets
 * one worked out from its speed, slower being heavier. Outside pen input the pressure is 0, which
 * keeps the brush width.
 */
public final class TouchInput {
    public static final int NORMAL = 3333;

    private static boolean simulating;
    private static short last;
    private static float lastX, lastY;
    private static long lastTime;
    private static int toolType = MotionEvent.TOOL_TYPE_FINGER;

    private TouchInput() {
    }

    public static void startPressure() {
        simulating = true;
        lastTime = 0;
        last = NORMAL;
    }

    public static void stopPressure() {
        simulating = false;
    }

    /** The pressure of the first sample of a stroke. */
    public static short getPressure(final MotionEvent event, final boolean pen) {
        toolType = event.getToolType(0);
        lastX = event.getX();
        lastY = event.getY();
        lastTime = event.getEventTime();
        last = pressureOf(pen, event.getPressure(), NORMAL);
        return last;
    }

    /** Remembers which kind of pointer the following samples come from. */
    public static void trackPointer(final MotionEvent event, final int pointerIndex) {
        toolType = event.getToolType(pointerIndex);
    }

    /**
     * The pressure at a sample of pointerIndex: historyIndex is a historical sample, -1 the
     * current one; x, y and time are the sample's.
     */
    public static short getHistoricalPressure(final MotionEvent event, final int historyIndex, final int x, final int y,
            final boolean pen, final long time, final int pointerIndex) {
        final float reported = historyIndex == -1 ? event.getPressure(pointerIndex) : event.getHistoricalPressure(pointerIndex, historyIndex);
        int speedPressure = last;
        if (lastTime != 0 && time > lastTime) {
            // px per ms, in dp: 0 gives 1.4 times NORMAL, 4 and more gives half of it
            final float speed = (float) Math.hypot(x - lastX, y - lastY) / AppSettings.density / (time - lastTime);
            final float factor = Math.max(0.5f, 1.4f - speed * 0.225f);
            // eased toward the new value so the width does not jump
            speedPressure = (int) ((last * 2 + NORMAL * factor) / 3);
        }
        lastX = x;
        lastY = y;
        lastTime = time;
        last = pressureOf(pen, reported, speedPressure);
        return last;
    }

    private static short pressureOf(final boolean pen, final float reported, final int simulated) {
        if (!pen) {
            return 0;
        }
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER) {
            return (short) Math.max(1, Math.min(10000, (int) (reported * 10000)));
        }
        return (short) (simulating ? simulated : NORMAL);
    }

    /** The pressure of the latest sample. */
    public static short lastPressure() {
        return last;
    }

    /**
     * The width a stroke of the given width has at pressure, at least minWidth; a fixed-width
     * stroke keeps its width.
     */
    public static float pressureWidth(final float width, final float pressure, final boolean fixed, final float minWidth) {
        if (fixed || pressure <= 0) {
            return width;
        }
        final float factor = Math.max(0.2f, Math.min(2.5f, pressure / NORMAL));
        return Math.max(minWidth, width * factor);
    }
}
