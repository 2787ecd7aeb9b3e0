/*
 * Editor host callbacks: queries for focus, readiness, movement and selection, plus setters for
 * scrolling, selecting, limit, position, enabled, dirty state and matrix.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

public interface EditorCallback {
    void setAutoScroll(boolean autoScroll);

    void setSelecting(boolean selecting);

    boolean isFocused();

    boolean isReady();

    void refresh();

    void setLimit(int limit);

    boolean isMoving();

    void setPosition(int position);

    boolean hasSelection();

    void setEnabled(boolean enabled);

    void setDirty(boolean dirty);

    void setMatrix(Matrix matrix);
}
