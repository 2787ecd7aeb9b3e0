/*
 * Draws a round on-canvas handle and turns drags on it into a move, scale or rotation of the
 * current selection; in some modes with no selection it is a free button the user can drag and
 * tap. draw() places the handle next to the rectangle from getSelectionRect() and stores hitRect
 * and handleCenterX/Y in view coordinates, which onTouchEvent then hit-tests. Touch moves fill
 * offsetX/Y, scale and rotationAngle; drawPreview shows them on a bitmap, and a release commits
 * them through applyRotationSnap and the undo recorder. downX equal to Integer.MIN_VALUE means no
 * touch on the handle is in progress. startAnimation starts a 250 ms grow, shrink or bounce that
 * draw() plays before it returns to normal placement.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ItemHighlighter;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.browser.RoundButton;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class SelectionHandle {
    private final FiiNote activity;
    private final Editor editor;
    /**
     * The touch-down point on the handle. Integer.MIN_VALUE means no handle touch is active, and
     * draw, isDragging, onTouchEvent and hide all test or restore that marker.
     */
    private int downX = Integer.MIN_VALUE, downY = Integer.MIN_VALUE;
    /**
     * The handle's touch area. draw sets it and then shifts it into view coordinates; when it is
     * empty, onTouchEvent returns false at once and lets other handlers take the event.
     */
    private Rect hitRect = new Rect();
    /**
     * rotated latches once a drag passes the rotation threshold, so later small angles still
     * rotate. longPressed is set when a touch lands on the handle over a selection and cleared by
     * the first real move; a release while it is still set counts as a tap.
     */
    private boolean rotated, longPressed;

    /**
     * Finger travel since the down event, added to the handle position while dragging. On release
     * it is folded into handleCenterX/Y or dropped.
     */
    private int offsetX = Integer.MIN_VALUE, offsetY = Integer.MIN_VALUE;

    /**
     * Selection center in note pixels (note units times the note scale factor), clamped to zero on
     * each axis when negative.
     */
    private float pivotX, pivotY;
    /**
     * During a drag rotationAngle is in radians; the release code converts it to degrees.
     * translateX/Y are in note units and undo the pivot clamp made on the down event.
     */
    private float rotationAngle, translateX, translateY;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used to center text vertically: a baseline at cy + (-descent - ascent) / 2 puts the glyph
     * box's middle on cy.
     */
    private Paint.FontMetrics metrics, smallMetrics;

    /**
     * The icon and count shown while an animation runs; a null icon makes drawHandle draw the
     * count or the mini icons instead.
     */
    private Drawable currentIcon;
    private int iconCount;
    /**
     * Scale factor of the current drag, 1 when idle. onTouchEvent derives it from the finger's
     * distance to the anchor, and drawPreview and the commit both read it.
     */
    private float scale = 1f;
    /**
     * Handle center. After each draw it is in view coordinates with the scroll removed. A value of
     * 0,0 makes the free handle fall back to its default spot.
     */
    private int handleCenterX, handleCenterY;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable rotateDarkIcon, rotateLightIcon;
    private Drawable loadingDarkIcon, loadingLightIcon;
    private Drawable arrowDarkIcon, arrowLightIcon;
    private Drawable pressedDarkIcon, pressedLightIcon;

    /**
     * Scratch objects reused on every call. getSelectionRect may return tmpRect itself, so a
     * caller must finish with that rectangle before calling it again.
     */
    private final float[] tmpPoint = new float[2];
    private final RectF tmpRect = new RectF();
    /**
     * startTime marks when the last animation began. mode 0 grows the handle in, mode 1 shrinks it
     * out, and any other value bounces it.
     */
    private long startTime;
    private int mode;
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Sets up the label paints (the small one is 0.7 of the 25 dp size) and loads every dark and
     * light icon variant once. Later code picks a variant by checking whether
     * ThemePaints.defaultColor is black.
     */
    protected SelectionHandle(FiiNote context, Editor editor) {
        this.activity = context;
        this.editor = editor;
        textPaint.setTextSize(AppSettings.density * 25);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        metrics = textPaint.getFontMetrics();

        smallTextPaint.setTextSize(AppSettings.density * 25 * 0.7f);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setFakeBoldText(true);
        smallMetrics = smallTextPaint.getFontMetrics();

        rotateDarkIcon = activity.getResources().getDrawable(R.drawable.icon_gesture_rotate).getConstantState().newDrawable();
        rotateLightIcon = activity.getResources().getDrawable(R.drawable.icon_gesture_rotate2).getConstantState().newDrawable();
        loadingDarkIcon = activity.getResources().getDrawable(R.drawable.qg_loading_10).getConstantState().newDrawable();
        loadingLightIcon = activity.getResources().getDrawable(R.drawable.qg_loading_2).getConstantState().newDrawable();
        arrowDarkIcon = activity.getResources().getDrawable(R.drawable.icon_arrow).getConstantState().newDrawable();
        arrowLightIcon = activity.getResources().getDrawable(R.drawable.icon_arrow2).getConstantState().newDrawable();

        pressedDarkIcon = activity.getResources().getDrawable(R.drawable.abc_list_pressed_holo_dark).getConstantState().newDrawable();
        pressedLightIcon = activity.getResources().getDrawable(R.drawable.abc_list_pressed_holo_light).getConstantState().newDrawable();

        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets up the shared round stroke paint and draws the 23 dp radius dual circle that every
     * handle variant sits on.
     */
    private static void drawHandleBackground(Canvas canvas, int cx, int cy) {
        ThemePaints.roundStrokePaint.setColor(ThemePaints.defaultColor);
        ThemePaints.roundStrokePaint.setStrokeWidth(AppSettings.density * 3);
        RoundButton.drawDualCircle(canvas, cx, cy, 23 * AppSettings.density, ThemePaints.defaultColor);
    }

    /**
     * Picks what goes inside the circle. An explicit icon wins. Without one, textStyle (a
     * zero-width caret selection) shows "T", textBox (mode 5) shows "A", and otherwise the
     * selected count and/or the rotate and colour mini icons are shown, depending on the global
     * handleMode.
     */
    private void drawHandle(Canvas canvas, boolean textStyle, boolean textBox, Drawable icon, int count, int cx, int cy) {
        if (icon != null) {
            drawHandleBackground(canvas, cx, cy);
            // Centers the icon in a 16 dp square. For example, with density 2 the bounds run from
            // cx - 16 to cx + 16 pixels.
            icon.setBounds((int) (cx - 16 * AppSettings.density / 2), (int) (cy - 16 * AppSettings.density / 2), (int) (cx + 16 * AppSettings.density / 2), (int) (cy + 16 * AppSettings.density / 2));
            icon.draw(canvas);
        } else {
            // Label colour is white when the theme colour is black and black otherwise, so the
            // text contrasts with the circle.
            textPaint.setColor(Color.BLACK == ThemePaints.defaultColor ? Color.WHITE : Color.BLACK);
            if (textStyle) {
                drawHandleBackground(canvas, cx, cy);
                canvas.drawText("T", cx, (int) (cy + (-metrics.descent - metrics.ascent) / 2), textPaint);
            } else if (textBox) {
                drawHandleBackground(canvas, cx, cy);
                canvas.drawText("A", cx, cy + (-metrics.descent - metrics.ascent) / 2, textPaint);
            } else {

                drawHandleBackground(canvas, cx, cy);

                // In handleMode 0 with several selected items the circle shows only the number.
                if(AppSettings.getInstance((Context) null).handleMode == 0 && count > 1){

                    canvas.drawText(String.valueOf(count), cx, cy + (-metrics.descent - metrics.ascent) / 2, textPaint);

                } else {

                    // Two 7 dp half-size slots: rcx/rcy sits 8 dp up and left of the center for
                    // the rotate icon, and tcx/tcy sits 8 dp down and right for the second icon.
                    int rcx = (int) (cx - 8 * AppSettings.density);
                    int rcy = (int) (cy - 8 * AppSettings.density);
                    int tcx = (int) (cx + 8 * AppSettings.density);
                    int tcy = (int) (cy + 8 * AppSettings.density);

                    // The rotate icon is drawn at half alpha in handleMode 1. In that mode
                    // onTouchEvent never rotates, and this branch reaches mode 1 only with a
                    // single item.
                    if(AppSettings.getInstance((Context) null).handleMode == 0 || AppSettings.getInstance((Context) null).handleMode == 2 || count == 1) {
                        Drawable rotateIcon = activity.getResources().getDrawable(Color.BLACK == ThemePaints.defaultColor ? R.drawable.ic_rotate_dark : R.drawable.ic_rotate_light);
                        rotateIcon.setAlpha(AppSettings.getInstance((Context) null).handleMode == 1 ? 128 : 255);
                        rotateIcon.setBounds((int) (rcx - 7 * AppSettings.density), (int) (rcy - 7 * AppSettings.density), (int) (rcx + 7 * AppSettings.density), (int) (rcy + 7 * AppSettings.density));
                        rotateIcon.draw(canvas);
                    }

                    // The second icon is dimmed in handleMode 2. In that mode onTouchEvent forces
                    // scale back to 1, so the drag rotates only.
                    if(AppSettings.getInstance((Context) null).handleMode == 0 || AppSettings.getInstance((Context) null).handleMode == 1 || count == 1) {
                        Drawable colorIcon = Color.BLACK == ThemePaints.defaultColor ? pressedDarkIcon : pressedLightIcon;
                        colorIcon.setAlpha(AppSettings.getInstance((Context) null).handleMode == 2 ? 128 : 255);
                        colorIcon.setBounds((int) (tcx - 7 * AppSettings.density), (int) (tcy - 7 * AppSettings.density), (int) (tcx + 7 * AppSettings.density), (int) (tcy + 7 * AppSettings.density));
                        colorIcon.draw(canvas);
                    }

                    // With several items this point is reached only in modes 1 and 2. In each, one
                    // icon was skipped above, and the count fills its free slot: the rotate slot
                    // in mode 1 and the lower-right slot in mode 2.
                    if(count > 1) {
                        int cpy = AppSettings.getInstance((Context) null).handleMode == 1 ? rcx : tcx;
                        int cpx = AppSettings.getInstance((Context) null).handleMode == 1 ? rcy : tcy;
                        smallTextPaint.setColor(Color.BLACK == ThemePaints.defaultColor ? Color.WHITE : Color.BLACK);
                        canvas.drawText(String.valueOf(count), cpy, cpx + (-smallMetrics.descent - smallMetrics.ascent) / 2, smallTextPaint);
                    }
                }
            }
        }
    }

    /**
     * Returns the area the handle attaches to, in note units, or null when there is none. Mode 4
     * uses the selection bounds when anything is selected. Mode 5 uses the text caret mapped
     * through the element's matrix, or else the element bounds. Modes 1, 2 and 7 use the layout
     * caret. A caret comes back as a zero-size rectangle, and draw and onTouchEvent treat zero
     * width as caret mode.
     */
    private final RectF getSelectionRect() {
        if (activity.editMode == 4) {
            if (editor.selectionHandler.getSelectedCount() > 0) {
                return editor.selectionHandler.selectionBounds;
            }
        } else if (activity.editMode == 5) {
            DrawElement element = editor.gestureHandler.element;
            if (element != null && !element.bounds.isEmpty()) {
                if (editor.gestureHandler.textBox.getVisibility() == View.VISIBLE && editor.gestureHandler.textBox.getLayoutSelectionCenter(tmpPoint)) {
                    // The text box reports its caret in view pixels, so dividing by the note scale
                    // factor brings it into note units before the element matrix is applied.
                    float dens = AppSettings.currentNote.scaleFactor(activity.viewWidth);
                    tmpPoint[0] /= dens;
                    tmpPoint[1] /= dens;
                    Matrix matrix;
                    if (element instanceof TextBox2) {
                        // For a flipped text box the point is first shifted left by the box width
                        // in note units, then mapped through the element's own matrix.
                        if (((TextBox2) element).flipped) {
                            matrix = new Matrix();
                            matrix.setTranslate(-editor.gestureHandler.textBox.getWidth() / dens, 0);
                            matrix.postConcat(((TextBox2) element).matrix);
                        } else matrix = ((TextBox2) element).matrix;
                    } else {
                        matrix = new Matrix();
                        // A CurveShape label is laid out from the shape's minimum X, with its top
                        // at centerY minus half the label height, so the caret is offset to that
                        // corner before the shape matrix applies.
                        matrix.setTranslate(((CurveShape) element).getMinX(), ((CurveShape) element).getCenterY() - ((CurveShape) element).label.height / 2);
                        matrix.postConcat(((CurveShape) element).matrix);
                    }
                    matrix.mapPoints(tmpPoint);
                    // A point-sized rectangle. Its zero width is what later selects the "T"
                    // handle, the magnifier and the skipped transform.
                    tmpRect.left = tmpRect.right = tmpPoint[0];
                    tmpRect.top = tmpRect.bottom = tmpPoint[1];
                    return tmpRect;
                } else {
                    return element.bounds;
                }
            }
        } else if (EditorBlockTypes.isMode1Or2Or7(activity.editMode)) {
            if (editor.getLayoutSelectionCenter(tmpPoint)) {
                float dens = AppSettings.currentNote.scaleFactor(activity.viewWidth);
                tmpRect.left = tmpRect.right = tmpPoint[0] / dens;
                tmpRect.top = tmpRect.bottom = tmpPoint[1] / dens;
                return tmpRect;
            }
        }
        return null;
    }

    /**
     * Walks the note body's linked list from its head and returns the first visible element that
     * ColorConstants.canRotate accepts, or null when none does.
     */
    private static DrawElement findSelectedObject() {
        for (DrawElement element = (DrawElement) AppSettings.currentNote.body.head; element != null; element = (DrawElement) element.next) {
            if (element.visible) {
                if (ColorConstants.canRotate(element)) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * Snaps deltaAngle (degrees, already normalized to 0..360 by the caller) toward a reference
     * element's angle or a quarter or half turn from it. It then applies the transform to the mode
     * 5 gesture element or to every visible element, marks the body dirty and returns the angle
     * actually used, so undo can record the same value.
     */
    public final float applyRotationSnap(float moveScale, float deltaAngle, float translateX, float translateY, float pivotX, float pivotY) {
        float targetAngle = -1;
        if (activity.editMode == 5) {
            // In mode 5 the gesture element is cast to TextBox2 or else CurveShape, so it must be
            // non-null and one of those two types.
            if (editor.gestureHandler.element instanceof TextBox2) targetAngle = FileUtils.getRotation(((TextBox2) editor.gestureHandler.element).matrix);
            else targetAngle = FileUtils.getRotation(((CurveShape) editor.gestureHandler.element).matrix);
            // Moves a negative matrix angle into 0..360 so that the -1 starting value can still
            // mean "no reference angle".
            if (targetAngle < 0) targetAngle += 360;
        } else {
            DrawElement selectedObject = findSelectedObject();
            if (selectedObject != null) {
                targetAngle = FileUtils.getRotation(selectedObject.matrix);
                if (targetAngle < 0) targetAngle += 360;
            }
        }

        // Snap to the element's current angle or a quarter turn from it when within 10 degrees
        if (targetAngle >= 0) {
            // The angle gap is reduced into 0..360 before the bands are tested. Example: target 90
            // and delta 84 give a gap of 6, so delta becomes 90. Target 0 and delta 95 give -95 %
            // 360 = -95, plus 360 is 265, which falls in the 260..280 band, so delta becomes 0 +
            // 90 = 90.
            float angleDiff = (targetAngle - deltaAngle) % 360;
            if (angleDiff < 0) angleDiff += 360;
            if (angleDiff < 10 || angleDiff > 350) {

                deltaAngle = targetAngle;

            } else if (angleDiff > 170 && angleDiff < 190) {

                deltaAngle = targetAngle - 180;

            } else if (angleDiff > 80 && angleDiff < 100) {

                deltaAngle = targetAngle - 90;

            } else if (angleDiff > 260 && angleDiff < 280) {

                deltaAngle = targetAngle + 90;

            }
        }

        // Every element gets the same scale, angle, translation and pivot, together with
        // editor.matrix.
        if (activity.editMode == 5) {
            editor.gestureHandler.element.transformBy(moveScale, deltaAngle, translateX, translateY, pivotX, pivotY, editor.matrix);
        } else {
            for (DrawElement element = (DrawElement) AppSettings.currentNote.body.head; element != null; element = (DrawElement) element.next) {
                if (element.visible) {
                    element.transformBy(moveScale, deltaAngle, translateX, translateY, pivotX, pivotY, editor.matrix);
                }
            }
        }

        // Marks the note body as changed once, after all the transforms.
        AppSettings.currentNote.body.markDirty(AppSettings.currentNote);

        return deltaAngle;
    }

    /**
     * Records the mode and start time that draw reads to run the 250 ms animation. A loading flag
     * shows the loading icon. A positive count clears the icon so the count is drawn, and
     * otherwise the rotate icon is used.
     */
    public final void startAnimation(int mode, boolean loading, int count) {
        this.mode = mode;
        startTime = System.currentTimeMillis();
        currentIcon = loading ? (Color.BLACK == ThemePaints.defaultColor ? loadingDarkIcon : loadingLightIcon) : count > 0 ? null : (Color.BLACK == ThemePaints.defaultColor ? rotateDarkIcon : rotateLightIcon);
        iconCount = count;
        editor.invalidate();
    }

    /**
     * Has two phases. Within 250 ms of startTime it plays the animation around the last handle
     * position; after that it lays the handle out against the current selection or as a free
     * button. Either way hitRect and handleCenterX/Y end up in view coordinates for onTouchEvent.
     */
    public final void draw(Canvas canvas, float scrollX, float scrollY, float zoom) {
        long time = System.currentTimeMillis();
        if (time - startTime > 250) {
            RectF rect = getSelectionRect();
            if (rect == null) {
                // Without a selection a free handle is shown in canvas mode and in mode 3 with the special tool
                if (activity.editMode == 4 || (activity.editMode == 3 && (editor.textRenderer.getTool() == ColorConstants.SPECIAL_TOOL || (AppSettings.currentNote.readOnly && ColorPickerBinder.current.getValue() < 0)))) {
                    // With no touch in progress any stale drag offset is dropped, so the handle
                    // redraws at its stored spot.
                    if (downX == (Integer.MIN_VALUE)) {
                        offsetY = offsetX = 0;
                    }
                    // Visible viewport size in zoomed pixels; the free handle must stay inside it.
                    float maxX = editor.computeHorizontalScrollExtent() * editor.zoom;
                    float maxY = editor.computeVerticalScrollExtent() * editor.zoom;
                    // The free handle is placed on first use or when a resize leaves it outside
                    // the viewport. Example: maxX 1000 at density 2 gives left = 700 + 28 = 728
                    // and handleCenterX = 728 + 52 = 780.
                    if (handleCenterX == 0 && handleCenterY == 0 || handleCenterX > maxX || handleCenterY > maxY) {
                        int left = (int) (maxX * 0.7f + 7 * 2 * AppSettings.density);
                        int top = (int) (maxY * 0.7f + 0 * AppSettings.density);
                        handleCenterX = (int) (left + 26 * 2 * AppSettings.density / 2);
                        handleCenterY = (int) (top + 26 * 2 * AppSettings.density / 2);
                    }
                    // A 52 dp square around the center plus the drag offset. Scroll is not added
                    // here because this rectangle is compared directly with event coordinates.
                    hitRect.set((int) (handleCenterX - 26 * 2 * AppSettings.density / 2 + offsetX), (int) (handleCenterY - 26 * 2 * AppSettings.density / 2 + offsetY), (int) (handleCenterX + 26 * 2 * AppSettings.density / 2 + offsetX), (int) (handleCenterY + 26 * 2 * AppSettings.density / 2 + offsetY));
                    // Mode 4 shows the rotate icon. Otherwise a read-only note shows the loading
                    // icon, and any other note shows the arrow icon.
                    Drawable icon = activity.editMode == 4 ? (Color.BLACK == ThemePaints.defaultColor ? rotateDarkIcon : rotateLightIcon)
                            : AppSettings.currentNote.readOnly ? (Color.BLACK == ThemePaints.defaultColor ? loadingDarkIcon : loadingLightIcon)
                            : (Color.BLACK == ThemePaints.defaultColor ? arrowDarkIcon : arrowLightIcon);
                    drawHandle(canvas, false, false, icon, 0, (int) (handleCenterX + offsetX + scrollX), (int) (handleCenterY + offsetY + scrollY));
                    if (downX != (Integer.MIN_VALUE)) {
                        ItemHighlighter.drawHighlight(canvas, (int) (handleCenterX + offsetX + scrollX), (int) (handleCenterY + offsetY + scrollY), 1);
                    }
                    return;
                }
                // Nothing to attach to in this mode: an empty hitRect makes onTouchEvent decline
                // every event.
                hitRect.setEmpty();
                return;
            }
            // A caret handle is hidden while writeController.dragY is above -1000.
            if (rect.width() == 0) {
                if (activity.editor.writeController != null && activity.editor.writeController.dragY > -1000) {
                    hitRect.setEmpty();
                    return;
                }
            } else if (activity.editMode == 5 && (editor.touchActive || editor.writeController != null && editor.writeController.isShowing() || editor.editorToolbar != null && editor.editorToolbar.toolbarShown)) {
                hitRect.setEmpty();
                return;
            }

            if (downX == (Integer.MIN_VALUE)) {
                offsetY = offsetX = 0;
            }
            // Selection center in zoomed canvas pixels: horizontal padding is added, and
            // getLoadedRatio is subtracted vertically except in modes 1, 2 and 7. Negative values
            // are clamped to 0.
            float px = (rect.centerX() + AppSettings.currentNote.computePadding() * AppSettings.density) * zoom * editor.zoom;
            float py = (rect.centerY() - (EditorBlockTypes.isMode1Or2Or7(activity.editMode) ? 0 : AppSettings.currentNote.getLoadedRatio())) * zoom * editor.zoom;
            if (px < 0) px = 0;
            if (py < 0) py = 0;
            float maxX = editor.computeHorizontalScrollExtent() * editor.zoom;
            // The usable height excludes the write panel or the toolbar, whichever is showing, so
            // the handle is not placed under them.
            float maxY = editor.computeVerticalScrollExtent() * editor.zoom - (editor.writeController.isShowing() ? editor.writeController.getPanelHeight() : (editor.editorToolbar.toolbarShown ? editor.editorToolbar.getToolbarHeight() : 0));
            float dx, dy;
            // When the scroll is more than an eighth of the viewport away from centering the
            // selection, the handle is placed as if the selection were centered, which is where a
            // touch-down on it scrolls. Example: with maxX 800 the tolerance is 100 px. Otherwise
            // the handle follows the selection's real screen position.
            if (Math.abs(scrollX - (int) (px - maxX / 2)) > maxX / 8 || Math.abs(scrollY - (int) (py - maxY / 2)) > maxY / 8) {
                dx = (px > maxX / 2 ? maxX / 2 : px);
                dy = (py > maxY / 2 ? maxY / 2 : py);
            } else {
                dx = px - scrollX;
                dy = py - scrollY;
            }

            // The handle sits 20% of the viewport right of and below the selection center.
            int hx = (int) (dx + maxX * 0.2f);
            int hy = (int) (dy + 0.2f * maxY);

            CurveShape frost = null;

            // Only a single selection in mode 4 is checked; the first visible element whose type
            // maps to an ItemHighlighter becomes frost.
            if (activity.editMode == 4 && editor.selectionHandler.getSelectedCount() == 1) {
                for (DrawElement element = (DrawElement) AppSettings.currentNote.body.head; element != null; element = (DrawElement) element.next) {
                    if (!element.visible) continue;
                    if (ColorPickerBinder.get(element.type) instanceof ItemHighlighter) {
                        frost = (CurveShape) element;
                        break;
                    }
                }
            }

            // Move the handle aside when it would cover a point of the single selected shape
            if (frost != null) {
                float[] points;
                // Points are mapped through the shape matrix when it applies, so the overlap test
                // uses on-screen positions.
                if (ColorConstants.usesMatrix(frost)) {
                    points = new float[frost.pointCount];
                    frost.matrix.mapPoints(points, 0, frost.points, 0, frost.pointCount / 2);
                } else {
                    points = frost.points;
                }
                for (int x = 0; x < frost.pointCount; x += 2) {
                    float x1 = (points[x] + AppSettings.currentNote.computePadding() * AppSettings.density) * zoom;
                    x1 *= editor.zoom;
                    float y = (points[x + 1] - (EditorBlockTypes.isMode1Or2Or7(activity.editMode) ? 0 : AppSettings.currentNote.getLoadedRatio())) * zoom * editor.zoom;
                    // Tests a 16 dp box around each point against the handle's 52 dp box, both in
                    // canvas coordinates. The first overlap moves the handle 68 dp to the left,
                    // and the loop stops there.
                    if (hx + scrollX < (16 * AppSettings.density / 2 + x1) && (x1 - 16 * AppSettings.density / 2) < (hx + scrollX + 26 * 2 * AppSettings.density) && hy + scrollY < (16 * AppSettings.density / 2 + y) && (y - 16 * AppSettings.density / 2) < (hy + scrollY + 26 * 2 * AppSettings.density)) {
                        hx = (int) (hx - 34 * 2 * AppSettings.density);
                        break;
                    }
                }
            }

            // Top-left of the handle in canvas coordinates: 14 dp right of hx, plus the drag
            // offset and the scroll.
            int cx = (int) (hx + 7 * 2 * AppSettings.density + offsetX + scrollX);
            int cy = (int) (hy + 0 * AppSettings.density + offsetY + scrollY);

            hitRect.set(cx, cy, (int) (cx + 26 * 2 * AppSettings.density), (int) (cy + 26 * 2 * AppSettings.density));
            handleCenterX = hitRect.centerX();
            handleCenterY = hitRect.centerY();

            // While the handle is held, a line is drawn from it to the selection center (shifted
            // 14 dp, like the handle), with a 12.5 dp radius ring at that end marking the pivot.
            if (downX > (Integer.MIN_VALUE)) {
                editor.path.rewind();
                editor.path.moveTo(handleCenterX, handleCenterY);
                px += 7 * 2 * AppSettings.density;
                py += 0 * AppSettings.density;
                editor.path.lineTo(px, py);
                ThemePaints.thickStrokePaint.setColor(ThemePaints.accentColor);
                canvas.drawPath(editor.path, ThemePaints.thickStrokePaint);

                int tt = (int) (25 * AppSettings.density / 2);
                ThemePaints.roundStrokePaint.setColor(-8355712);
                ThemePaints.roundStrokePaint.setStrokeWidth(5 * AppSettings.density);
                canvas.drawCircle(px, py, tt, ThemePaints.roundStrokePaint);
            }

            // The count is passed only in mode 4; elsewhere drawHandle gets 0 and shows "T", "A"
            // or the mini icons.
            drawHandle(canvas, rect.width() == 0, activity.editMode == 5, null, activity.editMode == 4 ? editor.selectionHandler.getSelectedCount() : 0, handleCenterX, handleCenterY);

            if (downX != (Integer.MIN_VALUE)) {
                ItemHighlighter.drawHighlight(canvas, handleCenterX, handleCenterY, 1);
            }

            // Removes the scroll so hitRect and the center match MotionEvent coordinates; the
            // animation branch adds scrollX/scrollY back when it draws.
            hitRect.offset((int) -scrollX, (int) -scrollY);
            handleCenterX -= scrollX;
            handleCenterY -= scrollY;

        } else {

            // Schedules another frame in 10 ms so the animation keeps advancing until the 250 ms
            // window ends.
            editor.postInvalidateDelayed(10);

            canvas.save();

            float fraction;

            // Mode 0 scales from 0 to 1. In mode 4 it also switches to the live selected count as
            // soon as one exists, so the grow ends on the number.
            if (mode == 0) {
                fraction = interpolator.getInterpolation((time - startTime) / 250f);
                if (activity.editMode == 4) {
                    iconCount = editor.selectionHandler.getSelectedCount();
                    if (iconCount > 0) currentIcon = null;
                }
            } else if (mode == 1) {
                // Mode 1 runs the same curve backwards, from 1 to 0.
                fraction = interpolator.getInterpolation((1 - (time - startTime) / 250f));
            } else {
                // The bounce shrinks to one third over 83 ms, then grows back to full size over
                // the next 166 ms. Example: at 83 ms the fraction is 1 - 1 * 2/3 = 1/3, and at 249
                // ms it is 1/3 + 2/3 = 1.
                if ((time - startTime) < 83) {
                    fraction = 1 - interpolator.getInterpolation((time - startTime) / 83f) * 2f / 3f;
                } else {
                    fraction = 1f / 3f + interpolator.getInterpolation((time - startTime - 83) / 166f) * 2f / 3f;
                    if (activity.editMode == 4) {
                        iconCount = editor.selectionHandler.getSelectedCount();
                        if (iconCount > 0) currentIcon = null;
                    }
                }
            }

            // Scales about the handle center in canvas coordinates, so the circle grows or shrinks
            // in place.
            canvas.scale(fraction, fraction, (int) (handleCenterX + offsetX + scrollX), (int) (handleCenterY + offsetY + scrollY));

            drawHandle(canvas, false, false, currentIcon, iconCount, (int) (handleCenterX + offsetX + scrollX), (int) (handleCenterY + offsetY + scrollY));

            canvas.restore();
        }
    }

    /**
     * Draws the selection bitmap with the live drag applied, all inside editor.matrix. It shifts
     * to the selection or gesture offset, scales and rotates about the selection center in zoomed
     * pixels (converting rotationAngle from radians), then adds the pivot-clamp translation.
     * Nothing is drawn without a selection.
     */
    public final void drawPreview(Canvas canvas, Bitmap bitmap, float scrollX, float scrollY, float zoom) {
        RectF rect = getSelectionRect();
        if (rect != null) {
            float left, top;
            if (activity.editMode == 4) {
                left = editor.selectionHandler.shiftX;
                top = editor.selectionHandler.shiftY;
            } else {
                left = editor.gestureHandler.left;
                top = editor.gestureHandler.top;
            }
            editor.matrix.setTranslate(left * zoom + scrollX, top * zoom + scrollY);
            editor.matrix.postScale(scale, scale, (rect.centerX() + AppSettings.currentNote.computePadding() * AppSettings.density) * zoom, (rect.centerY() - AppSettings.currentNote.getLoadedRatio()) * zoom);
            editor.matrix.postRotate((float) (rotationAngle * 180f / Math.PI), (rect.centerX() + AppSettings.currentNote.computePadding() * AppSettings.density) * zoom, (rect.centerY() - AppSettings.currentNote.getLoadedRatio()) * zoom);
            editor.matrix.postTranslate(translateX * zoom, translateY * zoom);
            canvas.drawBitmap(bitmap, editor.matrix, ThemePaints.maskPaint);
        }
    }

    /**
     * True only while a handle drag over a non-caret selection is active and the editor's scroller
     * has stopped.
     */
    public final boolean isDragging() {
        return selectionRect != null && selectionRect.width() > 0 && downX > (Integer.MIN_VALUE) && editor.mScroller.isFinished();
    }

    /**
     * The selection rectangle captured at touch-down and kept for the whole gesture. It may be
     * tmpRect, and it is cleared on release.
     */
    private RectF selectionRect;

    /**
     * Returns true when the handle takes the event. After a down on the handle, every later event
     * is consumed until release.
     */
    protected final boolean onTouchEvent(MotionEvent event) {
        if (hitRect.isEmpty()) return false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            editor.longPressHandler.reset();
            selectionRect = getSelectionRect();
            if (selectionRect == null) {
                // Same condition as the free-handle branch in draw. There a touch on the handle
                // shows a message that depends on the mode or read-only state, and then starts a
                // drag.
                if (activity.editMode == 4 || (activity.editMode == 3 && (editor.textRenderer.getTool() == ColorConstants.SPECIAL_TOOL || (AppSettings.currentNote.readOnly && ColorPickerBinder.current.getValue() < 0)))) {

                    if (hitRect.contains(x, y)) {

                        if (activity.editMode == 4) {
                            activity.dismissPopups(false);
                            activity.showMessage(activity.getString(R.string.not_disable_font), 1);
                        } else if (AppSettings.currentNote.readOnly) {
                            activity.dismissPopups(false);
                            activity.showMessage(activity.getString(R.string.can_not_blur_page), 1);
                        } else activity.showMessage(R.string.not_disable_page, 1);
                        editor.cancelGestures();

                        // Starts the free-handle drag and resets the transform state that a
                        // previous gesture may have left behind.
                        downX = x;
                        downY = y;
                        offsetY = offsetX = 0;
                        rotated = false;
                        rotationAngle = 0;
                        scale = 1;

                        editor.invalidate();
                        return true;
                    }
                }
                return false;
            } else if (hitRect.contains(x, y)) {

                // Provisionally a tap; the first move beyond the 10 dp slop or any scroll-time
                // move clears it.
                longPressed = true;

                editor.cancelGestures();

                downX = x;
                downY = y;
                offsetY = offsetX = 0;
                rotationAngle = 0;
                scale = 1;
                rotated = false;

                // Pivot in note pixels. Its negative parts are clamped to zero, and the lost
                // amount is stored in note units as translateX/Y. Example: pivotX -30 with a
                // factor of 1.5 gives translateX 20 and pivotX 0.
                float dens = AppSettings.currentNote.scaleFactor(activity.viewWidth);
                pivotX = (selectionRect.centerX() + AppSettings.currentNote.computePadding() * AppSettings.density) * dens;
                pivotY = (selectionRect.centerY() - (EditorBlockTypes.isMode1Or2Or7(activity.editMode) ? 0 : AppSettings.currentNote.getLoadedRatio())) * dens;
                if (pivotX < 0) {
                    translateX = -pivotX / dens;
                    pivotX = 0;
                } else translateX = 0;
                if (pivotY < 0) {
                    translateY = -pivotY / dens;
                    pivotY = 0;
                } else translateY = 0;

                float maxX = editor.computeHorizontalScrollExtent() * editor.zoom;
                float maxY = editor.computeVerticalScrollExtent() * editor.zoom - (editor.writeController.isShowing() ? editor.writeController.getPanelHeight() : (editor.editorToolbar.toolbarShown ? editor.editorToolbar.getToolbarHeight() : 0));
                int px = (int) (pivotX * editor.zoom - maxX / 2);
                int py = (int) (pivotY * editor.zoom - maxY / 2);
                // Bring the selection into view when it is far from the visible center
                if (Math.abs(editor.getScrollX() * editor.zoom - px) > maxX / 8 || Math.abs(editor.getScrollY() * editor.zoom - py) > maxY / 8) {
                    editor.move((int) (px / editor.zoom), (int) (py / editor.zoom), true);
                }
                editor.invalidate();
                return true;
            }
        }

        // Later events are handled only when the down landed on the handle.
        if (downX > (Integer.MIN_VALUE)) {
            if (selectionRect == null && (activity.editMode == 4 || (activity.editMode == 3 && (editor.textRenderer.getTool() == ColorConstants.SPECIAL_TOOL || (AppSettings.currentNote.readOnly && ColorPickerBinder.current.getValue() < 0))))) {
                if (action == MotionEvent.ACTION_MOVE) {
                    offsetX = x - downX;
                    offsetY = y - downY;
                    editor.invalidate();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The drop position is folded into handleCenterX/Y so the free handle stays
                    // where it was released. Only ACTION_UP counts as a click; a cancel just ends
                    // the drag.
                    downY = downX = (Integer.MIN_VALUE);
                    handleCenterX += offsetX;
                    handleCenterY += offsetY;
                    offsetY = offsetX = 0;
                    rotated = false;

                    if (action == MotionEvent.ACTION_UP) {
                        if (activity.editMode == 4) activity.onCanvasHandleClick();
                        else activity.onPageHandleClick();
                    }
                    editor.invalidate();
                }

                return true;
            }

            if (selectionRect != null) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // While the scroller is still moving from the down-time scroll, the down point
                    // follows the finger, so the transform starts from where the view settles.
                    if (editor.mScroller.isFinished()) {
                        // In mode 4, moves within 10 dp of the down point are ignored so the press
                        // can still count as a tap.
                        if (activity.editMode == 4 && longPressed) {
                            if (Math.abs(x - downX) < 10 * AppSettings.density && Math.abs(y - downY) < 10 * AppSettings.density)
                                return true;
                        }
                        longPressed = false;
                        offsetX = x - downX;
                        offsetY = y - downY;
                        // Anchor in view pixels: the pivot, zoomed, shifted 14 dp like the handle,
                        // minus the scroll.
                        float cx = pivotX * editor.zoom + 7 * 2 * AppSettings.density - editor.getScrollX() * editor.zoom;
                        float cy = pivotY * editor.zoom + 0 * AppSettings.density - editor.getScrollY() * editor.zoom;
                        float dist = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                        float downDist = (float) Math.sqrt((downX - cx) * (downX - cx) + (downY - cy) * (downY - cy));
                        // With r = dist / downDist, r of 1.75 or more gives 4, r between 1 and
                        // 1.75 gives 1 / (2 - r), and r below 1 gives r. Example: r 1.5 gives 2
                        // and r 0.5 gives 0.5; at r 1.75 the middle formula also reaches 4.
                        if (dist >= 7 * downDist / 4) scale = 4;
                        else if (dist > downDist) scale = downDist / (2 * downDist - dist);
                        else if (dist < downDist) scale = dist / downDist;
                        else scale = 1;
                        // For a caret there is no transform; the distance ratio only drives the
                        // magnifier.
                        if (selectionRect.width() == 0) {
                            editor.magnifier.show(dist / downDist);
                            return true;
                        } else {
                            // Rotation happens only in handleMode 0 and 2, and mode 2 discards the
                            // scale. In mode 1 the drag only scales.
                            if (AppSettings.getInstance((Context) null).handleMode == 0 || AppSettings.getInstance((Context) null).handleMode == 2) {
                                if (AppSettings.getInstance((Context) null).handleMode == 2) scale = 1;
                                float angle = (float) (Math.atan2(y - cy, x - cx) - Math.atan2(downY - cy, downX - cx));
                                // angle times dist is the arc length the finger travels around the
                                // anchor. Rotation begins once that passes the threshold in either
                                // direction, and immediately in mode 5 or when findSelectedObject
                                // finds an element.
                                if (rotated || angle * dist > 20.94395f * AppSettings.density || angle * dist < -20.94395f * AppSettings.density || activity.editMode == 5 || findSelectedObject() != null) {
                                    rotated = true;
                                    rotationAngle = angle;
                                }
                            }
                            editor.invalidate();
                        }

                    } else {
                        longPressed = false;
                        downX = x;
                        downY = y;
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    downY = downX = (Integer.MIN_VALUE);
                    offsetY = offsetX = 0;
                    rotated = false;

                    // While the activity is busy the gesture is dropped without a commit; a caret
                    // gesture still dismisses the magnifier.
                    if (!activity.busy && selectionRect != null) {
                        if (selectionRect.width() == 0) {
                            editor.magnifier.dismiss();
                            translateX = translateY = rotationAngle = 0;
                            scale = 1;
                        } else {
                            int count;
                            // A tap on a mode 4 selection bounces the handle and cycles handleMode
                            // 0, 1, 2, 0 instead of transforming.
                            if (activity.editMode == 4 && longPressed && (count = editor.selectionHandler.getSelectedCount()) > 0) {
                                startAnimation(2, false, count);
                                AppSettings.setHandleMode((AppSettings.getInstance((Context) null).handleMode + 1) % 3);
                            } else if (rotationAngle != 0 || scale != 1 || translateX != 0 || translateY != 0) {
                                float cx = selectionRect.centerX();
                                float cy = selectionRect.centerY();
                                // Radians to degrees, normalized to 0..360 for applyRotationSnap.
                                // Example: -pi/2 becomes -90, and then 270.
                                rotationAngle = (float) (rotationAngle * 180f / Math.PI);
                                rotationAngle %= 360;
                                if (rotationAngle < 0) rotationAngle += 360;
                                // The snapped angle replaces the raw one, so the undo record
                                // matches what was applied.
                                rotationAngle = applyRotationSnap(scale, rotationAngle, translateX, translateY, cx, cy);
                                if (activity.editMode == 5) {
                                    activity.undo.recordTransform(editor.gestureHandler.element, scale, rotationAngle, translateX, translateY, cx, cy);
                                    // A TextBox2 drops its cached layout and redraws; a CurveShape
                                    // and the mode 4 path refresh the text renderer instead.
                                    if (editor.gestureHandler.element instanceof TextBox2) {
                                        ((TextBox2) editor.gestureHandler.element).clearLayout();
                                        editor.invalidate();
                                    } else {
                                        editor.textRenderer.refresh();
                                    }
                                } else {
                                    activity.undo.recordTransform(scale, rotationAngle, translateX, translateY, cx, cy);
                                    editor.textRenderer.refresh();
                                }
                                // Returns to the identity transform so drawPreview and the next
                                // gesture start clean.
                                translateX = translateY = rotationAngle = 0;
                                scale = 1;

                            } else editor.invalidate();
                        }
                    } else if (selectionRect != null && selectionRect.width() == 0) {
                        editor.magnifier.dismiss();
                    }

                    // Releases the captured rectangle, and with it the gesture.
                    selectionRect = null;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Drops a touch on the handle without committing its transform, so no drag line or preview
     * stays on screen.
     */
    public final void hide() {
        downY = downX = (Integer.MIN_VALUE);
        offsetY = offsetX = 0;
        rotated = false;
        translateX = translateY = rotationAngle = 0;
        scale = 1;
        selectionRect = null;
        editor.invalidate();
    }

    public final void reset() {
        // Setting startTime to 0 makes the next draw see more than 250 ms elapsed, which cuts
        // short any running animation.
        startTime = 0;
        editor.invalidate();
    }
}
