package com.selrara.fiinote.android;

import java.util.List;

public final class PatternUtils {

    private PatternUtils() {
    }

    /**
     * One digit per point, in drawing order: 1 to 9 numbering the grid row by row. Example: an L
     * down the left column and along the bottom row gives "14789".
     */
    public static String encode(List<LockPoint> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPoint point : pattern) {
            sb.append((char) ('1' + point.row * 3 + point.column));
        }
        return sb.toString();
    }
}
