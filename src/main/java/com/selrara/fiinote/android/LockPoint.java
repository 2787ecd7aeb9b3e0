package com.selrara.fiinote.android;

/**
 * One dot of the 3 x 3 lock pattern grid.
 */
public final class LockPoint {
    public final int row;
    public final int column;

    public LockPoint(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
