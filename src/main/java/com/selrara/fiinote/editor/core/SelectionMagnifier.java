/*
 * Shows a live preview of the selected text scaled by scale, and applies that scale to the text
 * when dismissed. show marks the preview active and requests a redraw. drawLoupe paints the
 * background lines, strokes and content, then rebuilds a text layer in editor.layerCache with the
 * selection outline whenever the cache mode is not 1. It then draws a clipped copy of that layer
 * scaled about the selection's center. In edit mode 5, the text comes from gestureHandler.textBox
 * and the outline is mapped through the selected element's matrix. dismiss commits the scale
 * through SpanUtils.applyScale and resets the state.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * Draws the editor with the current text selection scaled by {@link #scale}.
 * When dismissed, the scale is applied to the selected text.
 */
public final class SelectionMagnifier {

    /**
     * Whether the scaled selection is currently shown.
     */
    protected boolean active;
    /**
     * Current scale of the selection; applied to the selected text on dismiss.
     */
    protected float scale = 1.0f;

    /**
     * Bounds of selectionPath, recomputed when the text layer is rebuilt. Its center is the pivot
     * for the scaled drawing.
     */
    private RectF selectionBounds = new RectF();
    /**
     * Selection outline reused across draws. It is reset to empty when nothing is selected, which
     * skips the scaled drawing.
     */
    private Path selectionPath = new Path();

    private final FiiNote note;
    private final Editor editor;

    public SelectionMagnifier(FiiNote note, Editor editor) {
        this.note = note;
        this.editor = editor;
    }

    /**
     * Hides the scaled selection.
     * Applies the scale to the selected text range via
     * SpanUtils.applyScale, then resets the state.
     */
    protected final void dismiss() {
        // Returns early when the preview is not shown, so the scale is never applied without a
        // preceding show.
        if (!active) return;

        FiiEditText edit = note.getEditText();
        if (edit != null) {
            int start = edit.getSelectionStart();
            int end = edit.getSelectionEnd();
            // With an empty selection nothing is scaled, but the state below is still reset.
            if (start != end) {
                // Ensure start <= end (swap if reversed selection)
                if (start > end) {
                    int tmp = start;
                    start = end;
                    end = tmp;
                }
                FiiSpannableStringBuilder text = (FiiSpannableStringBuilder) edit.getText();
                // The ordered range and the current scale are passed together with the note's undo
                // object.
                SpanUtils.applyScale(note.undo, text, start, end, scale);
            }
        }

        // Reset after the commit so the next show starts from its own initial scale.
        scale = 1.f;
        active = false;
        // Outside edit mode 5, the layer cache state is set to 0 before the redraw, in both
        // dismiss and show.
        if (note.editMode != 5)
            editor.layerCache.setState(0);
        editor.invalidate();
    }

    /**
     * Shows the scaled selection with the given scale factor
     * and triggers a redraw.
     *
     * @param initialScale the starting scale
     */
    protected final void show(float initialScale) {
        active = true;
        scale = initialScale;
        if (note.editMode != 5)
            editor.layerCache.setState(0);
        editor.invalidate();
    }


    /**
     * Draws the page, refreshes the text layer and the selection outline when the
     * layer cache is not ready, and paints the selection scaled by {@link #scale}.
     */
    protected final void drawLoupe(FiiEditText edit, Canvas canvas, int scrollX, int scrollY, float cursorX, float cursorY) {
        // The note's scale factor for the current view width. Multiplied by zoom, it sets the size
        // of the background lines and strokes.
        float scaleFactor = AppSettings.currentNote.scaleFactor(note.viewWidth);
        this.editor.drawBackgroundLines(canvas, scrollX, scrollY, cursorX, cursorY,
                this.editor.zoom * scaleFactor,
                AppSettings.currentNote.getStoredTime(ThemePaints.lineColor), true);
        // The save and restore around drawStrokes keep any transform it applies from affecting the
        // drawing that follows.
        canvas.save();

        this.editor.textRenderer.drawStrokes(canvas, scrollX, scrollY, this.editor.zoom * scaleFactor, true, cursorX, cursorY);
        canvas.restore();


        this.editor.drawContent(canvas, scrollX, scrollY, cursorX, cursorY);

        // The text layer and selection outline are rebuilt only when the cache mode is not 1;
        // otherwise the previous bitmap, path and bounds are reused.
        if (this.editor.layerCache.getMode() != 1) {
            this.editor.layerCache.clear();
            android.graphics.Canvas textCanvas = this.editor.layerCache.getCanvas(1);

            if (note.editMode == 5) {
                textCanvas.save();
                // Mirrors the screen transform used for the text box further down, but with
                // -scrollX in place of +cursorX. The horizontal shift is padding times density
                // times zoom times scaleFactor, and the vertical shift is the loaded ratio scaled
                // the same way.
                textCanvas.translate(-scrollX + AppSettings.currentNote.computePadding() * AppSettings.density * this.editor.zoom * scaleFactor,
                        -scrollY - AppSettings.currentNote.getLoadedRatio() * this.editor.zoom * scaleFactor);
                textCanvas.scale(this.editor.zoom * scaleFactor, this.editor.zoom * scaleFactor);
                this.editor.gestureHandler.textBox.draw(textCanvas);
                textCanvas.restore();
            } else {
                textCanvas.save();
                // Zero translations and a zoom of 1 are skipped, since both would leave the canvas
                // unchanged.
                if (!(scrollX == 0 && scrollY == 0))
                    textCanvas.translate(-scrollX, -scrollY);
                if (this.editor.zoom != 1)
                    textCanvas.scale(this.editor.zoom, this.editor.zoom);
                // The cursor offset is subtracted here because the bitmap is later drawn at
                // scrollX + cursorX and scrollY + cursorY.
                textCanvas.translate(-cursorX, -cursorY);
                this.editor.superOnDraw(textCanvas);
                textCanvas.restore();
            }


            android.text.Layout layout = edit.getLayout();
            int selStart = edit.getSelectionStart();
            int selEnd = edit.getSelectionEnd();
            if (selStart != selEnd && layout != null) {
                // The path starts in the layout's own coordinates and is only mapped further in
                // edit mode 5.
                layout.getSelectionPath(selStart, selEnd, this.selectionPath);
                if (note.editMode == 5) {
                    DrawElement selectedElement = note.editor.gestureHandler.element;
                    if (selectedElement != null) {
                        android.graphics.Matrix coordTransform;
                        if (selectedElement instanceof TextBox2) {
                            // A flipped text box is first shifted left by the edit width divided
                            // by scaleFactor, and then its matrix is applied.
                            if (((TextBox2) selectedElement).flipped) {
                                coordTransform = new android.graphics.Matrix();
                                coordTransform.setTranslate(-edit.getWidth() / scaleFactor, 0);
                                coordTransform.postConcat(((TextBox2) selectedElement).matrix);
                            } else {
                                coordTransform = new android.graphics.Matrix(((TextBox2) selectedElement).matrix);
                            }
                        } else {
                            coordTransform = new android.graphics.Matrix();
                            // For a curve, the label's top-left is placed at the curve's minimum X
                            // and at its center Y minus half the label height, and then the curve
                            // matrix is applied.
                            coordTransform.setTranslate(((CurveShape) selectedElement).getMinX(), ((CurveShape) selectedElement).getCenterY() - ((CurveShape) selectedElement).label.height / 2);
                            coordTransform.postConcat(((CurveShape) selectedElement).matrix);
                        }
                        coordTransform.postTranslate(0, -AppSettings.currentNote.getLoadedRatio());
                        coordTransform.postScale(this.editor.zoom * scaleFactor, this.editor.zoom * scaleFactor);
                        // The pre-scale is applied first, so layout coordinates are divided by
                        // scaleFactor before the element matrix. For example, with scaleFactor 2
                        // and zoom 1, x = 100 becomes 50, then passes through the matrix and the
                        // loaded-ratio shift, and is finally doubled.
                        coordTransform.preScale(1 / scaleFactor, 1 / scaleFactor);
                        this.selectionPath.transform(coordTransform);
                    }
                }
                this.selectionPath.computeBounds(this.selectionBounds, false);
            } else {
                // An empty path makes the scaled drawing below skip.
                this.selectionPath.reset();
            }
        }

        // Edit mode 5 draws the scaled content and the text box directly, while the other modes
        // copy the cached layer bitmap to the canvas.
        if (note.editMode == 5) {
            canvas.save();
            canvas.translate(cursorX, cursorY);
            this.editor.drawScaledContent(canvas, cursorX, cursorY, AppSettings.currentNote.computePadding() * AppSettings.density * scaleFactor, scaleFactor);
            canvas.restore();

            canvas.save();
            canvas.translate(AppSettings.currentNote.computePadding() * AppSettings.density * this.editor.zoom * scaleFactor + cursorX,
                    cursorY - AppSettings.currentNote.getLoadedRatio() * this.editor.zoom * scaleFactor);
            canvas.scale(this.editor.zoom * scaleFactor, this.editor.zoom * scaleFactor);
            this.editor.gestureHandler.textBox.draw(canvas);
            this.editor.gestureHandler.textBox.drawContent(canvas);
            canvas.restore();
        } else
            canvas.drawBitmap(this.editor.layerCache.getBitmap(), scrollX + cursorX, scrollY + cursorY, null);

        // The scaled copy is drawn only when the scale differs from 1 and there is a selection.
        // The pivot is the selection's center shifted by the padding and the cursor offset, so a
        // scale of 1.5 grows the text evenly around that center.
        if (scale != 1 && !selectionPath.isEmpty()) {
            canvas.save();
            canvas.scale(scale, scale, selectionBounds.centerX() + AppSettings.currentNote.computePadding() * AppSettings.density * this.editor.zoom * scaleFactor + cursorX, selectionBounds.centerY() + cursorY);
            canvas.translate(AppSettings.currentNote.computePadding() * AppSettings.density * this.editor.zoom * scaleFactor + cursorX, cursorY);
            try {
                // If clipPath throws, the exception is ignored and the copy is drawn without the
                // clip.
                canvas.clipPath(selectionPath);
            } catch (Exception e) {
            }
            // The padding terms here cancel those in the translate, so the net offset equals the
            // plain copy: scrollX + cursorX, scrollY + cursorY. The scaled text therefore starts
            // exactly over the unscaled text.
            canvas.drawBitmap(this.editor.layerCache.getBitmap(), scrollX - AppSettings.currentNote.computePadding() * AppSettings.density * this.editor.zoom * scaleFactor, scrollY, null);
            canvas.restore();
        }
        // Selection handles are drawn last, so they sit above the scaled text.
        this.editor.selectionHandle.draw(canvas, scrollX, scrollY, scaleFactor);

    }

}
