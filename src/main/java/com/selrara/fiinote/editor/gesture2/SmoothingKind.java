/*
 * Integer constants for the five smoothing levels, 1 to 5 in declaration order; DEFAULT is the
 * middle one, 3.
 */
package com.selrara.fiinote.editor.gesture2;

/**
 * Stroke smoothing levels, 1 to 5 as GaussianSmoother.of takes them.
 */
public final class SmoothingKind {
    public static final int NONE = 1;
    public static final int GENTLE = 2;
    public static final int MODERATE = 3;
    public static final int SHARP = 4;
    public static final int STRONG = 5;
    public static final int DEFAULT = MODERATE;

    private SmoothingKind() {
    }
}
