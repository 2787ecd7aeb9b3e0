package com.selrara.fiinote.editor.gesture2.stylus;

import android.view.MotionEvent;

/**
 * Tells what kind of pointer a touch event comes from: a stylus, a stylus whose side button is
 * held or whose eraser end touches, or a mouse.
 */
public final class EditorHelper {

    private EditorHelper() {
    }

    public static boolean isStylus(MotionEvent event) {
        final int tool = event.getToolType(event.getActionIndex());
        return tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER;
    }

    /** The eraser end, or a stylus with a side button held. */
    public static boolean isEraserEvent(MotionEvent event) {
        final int tool = event.getToolType(event.getActionIndex());
        return tool == MotionEvent.TOOL_TYPE_ERASER
                || tool == MotionEvent.TOOL_TYPE_STYLUS
                && (event.getButtonState() & (MotionEvent.BUTTON_STYLUS_PRIMARY | MotionEvent.BUTTON_STYLUS_SECONDARY | MotionEvent.BUTTON_SECONDARY)) != 0;
    }

    public static boolean isMouse(MotionEvent event) {
        return event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_MOUSE;
    }

    /** A press with the side button is the button's gesture, not a long press. */
    public static boolean shouldSkipLongPress(MotionEvent event) {
        return isEraserEvent(event);
    }

    /** A stylus may long-press where long presses are restricted to it. */
    public static boolean allowsLongPress(MotionEvent event) {
        return isStylus(event);
    }
}
