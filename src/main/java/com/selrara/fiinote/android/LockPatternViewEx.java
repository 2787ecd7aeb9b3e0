/*
 * Takes lock input in one of two modes: mode 0 collects a pattern as the finger passes over a 3 x
 * 3 grid of dots, and mode 1 draws a keypad of 3 columns and 4 rows and builds a digit string.
 * Both modes share one layout: a square cell sized by cellSize and centred by gridLeft and
 * gridTop, which cellAt uses to map touches and onDraw uses to paint. Touch handling fills pattern
 * and selected, or number, and reports to the listener. reset clears all of it and runs from
 * setInputMode and from each new pattern touch.
 */
package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Lock input. Mode 0 takes a pattern drawn over a 3 x 3 grid of dots; mode 1 is a keypad of digits
 * with delete and OK. What is entered goes to the LockInputListener.
 */
public class LockPatternViewEx extends View {
    /**
     * Keypad labels in cell order, row by row; pressKey treats index 9 as delete and 11 as OK, so
     * their positions must not move.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232b", "0", "OK"};
    private static final int COLOR_NORMAL = 0xFF9E9E9E;
    private static final int COLOR_ACTIVE = 0xFF33B5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<LockPoint> pattern = new ArrayList<>();
    /**
     * Mirrors pattern by row and column, so a dot is joined at most once per pattern.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final StringBuilder number = new StringBuilder();
    private LockInputListener listener;
    private int inputMode;
    private boolean drawing;
    private float touchX;
    private float touchY;
    /**
     * Keypad cell touched on ACTION_DOWN, or -1; a key only counts when the finger lifts on this
     * same cell.
     */
    private int pressedKey = -1;

    public LockPatternViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setInputListener(LockInputListener listener) {
        this.listener = listener;
    }

    /**
     * 0 for the pattern grid, 1 for the keypad. Whatever was entered is cleared.
     */
    public final void setInputMode(int mode) {
        this.inputMode = mode;
        reset();
    }

    /**
     * Clears the drawn pattern and the entered number, without telling the listener.
     */
    public final void reset() {
        pattern.clear();
        for (boolean[] row : selected) {
            row[0] = row[1] = row[2] = false;
        }
        number.setLength(0);
        drawing = false;
        pressedKey = -1;
        invalidate();
    }

    /**
     * Side of one cell: the grid is 3 cells wide, and 3 (pattern) or 4 (keypad) cells high.
     */
    private float cellSize() {
        // Example: a 300 x 400 content area gives min(100, 100) = 100 for the keypad. A view not
        // yet laid out gives 0, which cellAt and onDraw check before using it.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w / 3.0F, h / (inputMode == 1 ? 4.0F : 3.0F));
    }

    private float gridLeft(float cell) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * 3) / 2;
    }

    private float gridTop(float cell) {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell * (inputMode == 1 ? 4 : 3)) / 2;
    }

    /**
     * The cell index (row * 3 + column) under x, y, or -1. In the pattern grid a dot is hit only
     * within 0.35 cells of its centre.
     */
    private int cellAt(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) return -1;
        // Grid coordinates in cells. Example in the pattern grid with cell 100 and the grid at 0,
        // 0: a touch at 140, 160 gives 1.4, 1.6, so column 1 and row 1, offset -0.1, 0.1 from the
        // centre; the squared distance 0.02 is under 0.1225, so index 4.
        float cx = (x - gridLeft(cell)) / cell;
        float cy = (y - gridTop(cell)) / cell;
        int column = (int) Math.floor(cx);
        int row = (int) Math.floor(cy);
        if (column < 0 || column > 2 || row < 0 || row > (inputMode == 1 ? 3 : 2)) return -1;
        if (inputMode != 1) {
            float dx = cx - column - 0.5F;
            float dy = cy - row - 0.5F;
            if (dx * dx + dy * dy > 0.35F * 0.35F) return -1;
        }
        return row * 3 + column;
    }

    private void addPoint(float x, float y) {
        int index = cellAt(x, y);
        if (index < 0 || selected[index / 3][index % 3]) return;
        int row = index / 3;
        int column = index % 3;
        // A dot passed over on a straight line between two joined dots is joined too.
        if (!pattern.isEmpty()) {
            LockPoint last = pattern.get(pattern.size() - 1);
            // Only a jump of 0 or 2 along each axis has a dot exactly midway: last (0, 0) to (0,
            // 2) adds (0, 1), and (0, 0) to (2, 2) adds the centre. Java keeps -2 % 2 at 0, so
            // either direction works.
            if ((row - last.row) % 2 == 0 && (column - last.column) % 2 == 0) {
                int midRow = (row + last.row) / 2;
                int midColumn = (column + last.column) / 2;
                if (!selected[midRow][midColumn]) {
                    selected[midRow][midColumn] = true;
                    pattern.add(new LockPoint(midRow, midColumn));
                }
            }
        }
        selected[row][column] = true;
        pattern.add(new LockPoint(row, column));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        // In keypad mode every touch is consumed, even one off the keys, and only the lift
        // decides.
        if (inputMode == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                pressedKey = cellAt(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP) {
                int key = cellAt(event.getX(), event.getY());
                if (key >= 0 && key == pressedKey) pressKey(key);
                pressedKey = -1;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pressedKey = -1;
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // A new pattern replaces the old one, so a finished pattern stays shown until the next
            // touch.
            reset();
            drawing = true;
            addPoint(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_MOVE && drawing) {
            // Batched samples are replayed in order, so a fast stroke does not skip dots it
            // crossed.
            for (int i = 0; i < event.getHistorySize(); i++) {
                addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            addPoint(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_UP && drawing) {
            drawing = false;
            // The listener gets a copy, so later touches do not change the list it holds.
            if (!pattern.isEmpty() && listener != null) listener.onPatternEntered(new ArrayList<>(pattern));
        } else if (action == MotionEvent.ACTION_CANCEL) {
            reset();
        }
        // Saved for onDraw's trailing line from the last joined dot to the finger.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    private void pressKey(int key) {
        // Delete on an empty number does nothing and sends no change.
        if (key == 9) {
            if (number.length() == 0) return;
            number.setLength(number.length() - 1);
            if (listener != null) listener.onNumberChanged(number.toString());
        } else if (key == 11) {
            // OK sends the number as it is and leaves it in place.
            if (listener != null) listener.onNumberEntered(number.toString());
        } else {
            number.append(KEYS[key]);
            if (listener != null) listener.onNumberChanged(number.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        if (cell <= 0) return;
        float left = gridLeft(cell);
        float top = gridTop(cell);
        if (inputMode == 1) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(cell * 0.3F);
            paint.setStrokeWidth(cell * 0.02F);
            for (int i = 0; i < KEYS.length; i++) {
                float cx = left + cell * (i % 3 + 0.5F);
                float cy = top + cell * (i / 3 + 0.5F);
                paint.setStyle(i == pressedKey ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(i == pressedKey ? COLOR_ACTIVE : COLOR_NORMAL);
                canvas.drawCircle(cx, cy, cell * 0.38F, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(i == pressedKey ? 0xFFFFFFFF : COLOR_NORMAL);
                // Shifting by half of ascent plus descent puts the text's vertical middle on the
                // key centre.
                canvas.drawText(KEYS[i], cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
            }
            return;
        }
        // Joining lines first, then the dots over them.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(cell * 0.08F);
        paint.setColor(COLOR_ACTIVE);
        for (int i = 1; i < pattern.size(); i++) {
            LockPoint a = pattern.get(i - 1);
            LockPoint b = pattern.get(i);
            canvas.drawLine(left + cell * (a.column + 0.5F), top + cell * (a.row + 0.5F),
                    left + cell * (b.column + 0.5F), top + cell * (b.row + 0.5F), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            LockPoint last = pattern.get(pattern.size() - 1);
            canvas.drawLine(left + cell * (last.column + 0.5F), top + cell * (last.row + 0.5F), touchX, touchY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Joined dots are drawn in the active colour and larger, 0.14 of a cell against
                // 0.1.
                paint.setColor(selected[row][column] ? COLOR_ACTIVE : COLOR_NORMAL);
                canvas.drawCircle(left + cell * (column + 0.5F), top + cell * (row + 0.5F),
                        cell * (selected[row][column] ? 0.14F : 0.1F), paint);
            }
        }
    }
}
