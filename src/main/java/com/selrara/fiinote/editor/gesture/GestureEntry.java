package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;

/**
 * A gesture of the library with the name it is stored under.
 */
final class GestureEntry {
    String name;
    Gesture gesture;
}
