package com.selrara.fiinote.editor.gesture2.stylus;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.selrara.fiinote.editor.core.Editor;

/**
 * Tells what kind of pointer a touch event comes from: a stylus, a stylus whose side button is
 * held or whose eraser end touches, or a mouse. The shared instance keeps the page view of the
 * keyboard flow's screen.
 */
public final class EditorHelper {

    private static EditorHelper instance;

    /** The page view of the screen whose views the helper is attached to. */
    public Editor editor;

    private EditorHelper() {
    }

    public static EditorHelper getInstance() {
        if (instance == null)
            instance = new EditorHelper();
        return instance;
    }

    /**
     * Keeps every pointer of a gesture in the view the first one went down on, so a palm resting
     * beside the page while the pen writes stays in the page view's events, which drop it.
     */
    public static void attachTo(ViewGroup group) {
        group.setMotionEventSplittingEnabled(false);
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
