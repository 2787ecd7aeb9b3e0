/*
 * Records pen strokes from the motion events passed to addEvent and, when update is called, tries
 * them as one Gesture against the app's gesture library. The top prediction must score at least
 * MIN_SCORE. GestureLoader turns its name into an action type and a value, and perform runs that
 * action on the host's editor, edit text or activity. Strokes pile up until start or cancelGesture
 * clears them, and matchGesture clears them too before recognizing. When nothing matches, update
 * puts the spans into the editor at its cursor or appends them to the given text.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.InputHost;

import java.util.ArrayList;

/**
 * Collects the strokes of a handwriting session and, when the session is handed over with no
 * text pending, matches them against the custom gestures of the library. A good match runs the
 * gesture's action in the editor instead of writing the strokes (see GestureLoader for the types).
 */
public final class GestureDetector {
    // Lowest prediction score that counts as the gesture
    private static final double MIN_SCORE = 3.0;

    /**
     * Supplies the editor, the edit text and the editor mode, and is cast to Activity in perform.
     */
    private final InputHost host;
    private final ArrayList<GestureStroke> strokes = new ArrayList<GestureStroke>();
    /**
     * Points of the stroke being drawn, or null between strokes, so events that arrive before a
     * DOWN are ignored.
     */
    private ArrayList<GesturePoint> points;
    // Set while handed-over strokes are matched and their action runs
    public boolean busy;

    public GestureDetector(InputHost host) {
        this.host = host;
    }

    /** A new handwriting session begins. */
    public final void start() {
        strokes.clear();
        points = null;
    }

    /** Drops what was collected. */
    public final void cancelGesture() {
        start();
    }

    public final void addEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // A DOWN starts a new point list and drops any stroke that was left unfinished.
        if (action == MotionEvent.ACTION_DOWN) {
            points = new ArrayList<GesturePoint>();
        }
        if (points == null) {
            return;
        }
        // Samples batched into one MOVE event come first, oldest first, then the current point;
        // without them a fast stroke would lose points.
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(new GesturePoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i)));
        }
        points.add(new GesturePoint(event.getX(), event.getY(), event.getEventTime()));
        // UP closes the stroke. CANCEL discards its points, so a cancelled stroke never reaches
        // the gesture.
        if (action == MotionEvent.ACTION_UP) {
            strokes.add(new GestureStroke(points));
            points = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            points = null;
        }
    }

    /**
     * The session's text and strokes are handed over. True when the strokes were a gesture and its
     * action ran, so they are not kept as writing. Otherwise the glyphs (spans) follow the text
     * written so far on the page (length long), or, with no text (the pad), go into the editor at
     * its cursor.
     */
    public final boolean update(FiiSpannableStringBuilder text, int length, SpannableStringBuilder spans) {
        // Matching is tried only with no pending text (length 0) and at least one stroke; with
        // length 3, for example, the spans are appended and no match is tried.
        if (length != 0 || strokes.isEmpty() || !matchGesture()) {
            // With no text (the pad), spans are inserted only if non-empty; with text they are
            // appended as they are; if both are null nothing happens.
            if (text == null && spans != null && spans.length() > 0)
                host.getEditor().categoryController.insertText(spans, false, true);
            else if (text != null && spans != null)
                text.append(spans);
            return false;
        }
        return true;
    }

    private boolean matchGesture() {
        final Gesture gesture = new Gesture();
        for (GestureStroke stroke : strokes) {
            gesture.addStroke(stroke);
        }
        // The strokes are cleared before recognizing, so a failed match drops them as well and the
        // next session starts empty.
        start();
        final ArrayList<Prediction> predictions = AppSettings.getGestureLibrary().recognize(gesture);
        // recognize returns predictions best first, so only the first is checked; a score below
        // 3.0 leaves the strokes as writing.
        if (predictions.isEmpty() || predictions.get(0).score < MIN_SCORE) {
            return false;
        }
        final String name = predictions.get(0).name;
        // The finally block resets busy even if the action throws.
        busy = true;
        try {
            return perform(GestureLoader.parseType(name), GestureLoader.parseValue(name));
        } finally {
            busy = false;
        }
    }

    private boolean perform(int type, String value) {
        final Activity activity = (Activity) host;
        final FiiEditText target = host.getEditText();
        // Types 1 to 7 read a repeat count from the value; a null or non-numeric value gives
        // false. For example, type 3 with "3" sends three deletes.
        int count = 1;
        if (type >= 1 && type <= 7) {
            try {
                count = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        switch (type) {
            case 1:
                // Stops early once nothing is left to undo and still returns true: a count of 5
                // with two undo steps does two.
                for (int i = 0; i < count && host.getEditorMode().canUndo(); i++) {
                    host.getEditorMode().undo();
                }
                return true;
            case 2:
                for (int i = 0; i < count && host.getEditorMode().canRedo(); i++) {
                    host.getEditorMode().redo();
                }
                return true;
            case 3:
                return pressKey(target, KeyEvent.KEYCODE_DEL, count);
            case 4:
                return pressKey(target, KeyEvent.KEYCODE_DPAD_LEFT, count);
            case 5:
                return pressKey(target, KeyEvent.KEYCODE_DPAD_RIGHT, count);
            case 6:
                return pressKey(target, KeyEvent.KEYCODE_DPAD_UP, count);
            case 7:
                return pressKey(target, KeyEvent.KEYCODE_DPAD_DOWN, count);
            case 8:
                if (value == null) {
                    return false;
                }
                EditorIntentHandler.openLink(activity, value.contains("://") ? value : "http://" + value);
                return true;
            case 9:
                if (target == null || value == null) {
                    return false;
                }
                final Editable editable = target.getText();
                // The selection ends are put in order and clamped at 0: a selection from 7 back to
                // 3 replaces 3..7, and -1 for both inserts at 0.
                final int start = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));
                final int end = Math.max(0, Math.max(target.getSelectionStart(), target.getSelectionEnd()));
                editable.replace(start, end, value);
                return true;
            case 10:
                return pressKey(target, KeyEvent.KEYCODE_ENTER, 1);
            case 11:
                // Cases 11 to 14 use the text view's context-menu actions and return whether it
                // handled them.
                return target != null && target.onTextContextMenuItem(android.R.id.selectAll);
            case 12:
                return target != null && target.onTextContextMenuItem(android.R.id.copy);
            case 13:
                return target != null && target.onTextContextMenuItem(android.R.id.paste);
            case 14:
                return target != null && target.onTextContextMenuItem(android.R.id.cut);
            case 15:
                return pressKey(target, KeyEvent.KEYCODE_PAGE_DOWN, 1);
            case 16:
                return pressKey(target, KeyEvent.KEYCODE_PAGE_UP, 1);
            case 17:
                host.hideSoftInput();
                return true;
            case 18:
                if (value == null) {
                    return false;
                }
                // The value holds a package and an activity class separated by ';'. Fewer than two
                // parts, or a failed launch, gives false.
                final String[] parts = value.split(";");
                if (parts.length < 2) {
                    return false;
                }
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(parts[0], parts[1]);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Each press is a DOWN then an UP event, repeated count times; with no target, false.
     */
    private static boolean pressKey(FiiEditText target, int keyCode, int count) {
        if (target == null) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        return true;
    }
}
