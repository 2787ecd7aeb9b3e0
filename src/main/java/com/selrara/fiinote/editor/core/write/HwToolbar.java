/*
 * Draws the handwriting pad's toolbar: undo, redo, eraser, three or four colour swatches, cancel
 * and OK, each in an equal-width cell. onDraw builds the item list on first draw, lays out the
 * cells and draws icons or swatch circles. dispatchTouchEvent shows a tooltip on press, tracks the
 * pressed item and runs its action on release. Item bounds are set only during onDraw, so a touch
 * before the first draw finds no items. selectedId and cancelled are package visible, and
 * ToolbarHandler is given message 2 520 ms after a swatch is pressed.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.wallet.univer.R;

import java.util.ArrayList;

public class HwToolbar extends View {

    final FiiNote activity;
    /**
     * Id of the pressed item; cleared to 0 when the finger leaves that item.
     */
    int selectedId;
    private Paint fillPaint;
    private Paint strokePaint;
    private final Paint highlightPaint;
    private ArrayList<ToolbarItem> items;
    /**
     * When true at release, the pressed item's action is skipped.
     */
    boolean cancelled;
    /**
     * True from a DOWN on an item until UP or CANCEL; while false, touches are not consumed.
     */
    private boolean pressed;
    /**
     * Reused by each draw to hold the canvas clip.
     */
    Rect clipBounds;
    private final Handler handler;

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG for the swatch fill and the selection ring.
        this.fillPaint = new Paint(1);
        this.strokePaint = new Paint(1);
        this.highlightPaint = new Paint();
        this.items = new ArrayList<>();
        this.clipBounds = new Rect();
        this.handler = new ToolbarHandler(this);
        // The view must be inflated with a FiiNote context, or this cast throws.
        this.activity = (FiiNote) context;
        setDrawingCacheEnabled(false);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(-2144094747);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(AppSettings.density);
        this.strokePaint.setColor(-1);
    }

    /**
     * Returns the first item with the id, or null if none has it.
     */
    private ToolbarItem findItem(int id) {
        for (ToolbarItem c : this.items) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean z = true;
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < this.items.size(); i++) {
                // Hit testing uses the full cell rectangles left by the last onDraw.
                if (this.items.get(i).bounds.contains((int) x, (int) y)) {
                    int[] offset = new int[2];
                    getLocationInWindow(offset);
                    this.activity.editor.tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isDark());
                    if (this.items.get(i).label != null) {
                        this.activity.editor.tooltip.showAt(this.activity.editor, this.items.get(i).label, offset[0] + this.items.get(i).bounds.centerX(), offset[1], 0.0f, 0.0f);
                    } else {
                        // Swatches have no label, so the tooltip shows the colour's hex instead.
                        // id + 94 is the brush colour index, e.g. id 6 gives 100. substring(2)
                        // drops the alpha byte, so 0xFF336699 shows #336699.
                        int color = this.items.get(i).id + 94;
                        int colorValue = ThemePaints.resolveColor(this.activity.brushPrefs.getColorAt(color));
                        this.activity.editor.tooltip.textView.setTextColor(colorValue);
                        this.activity.editor.tooltip.showAt(this.activity.editor, "#" + Integer.toHexString(colorValue).substring(2).toUpperCase(), offset[0] + this.items.get(i).bounds.centerX(), offset[1], 0.0f, 0.0f);
                    }
                    this.pressed = true;
                    this.cancelled = false;
                    this.selectedId = this.items.get(i).id;
                    // Adding 0.5 rounds the right and bottom edges for the redraw area.
                    invalidate(this.items.get(i).bounds.left, this.items.get(i).bounds.top, (int) (0.5f + ((float) this.items.get(i).bounds.right)), (int) (0.5f + ((float) this.items.get(i).bounds.bottom)));
                    // Only swatches schedule message 2; it is removed on release or when the
                    // finger leaves the swatch.
                    if (this.items.get(i).isColor) {
                        this.handler.sendMessageDelayed(this.handler.obtainMessage(2), 520);
                    }
                    return z;
                }
            }
        }
        if (this.pressed) {
            // The item's action runs only if selectedId is still set
            // and cancelled is false.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.handler.removeMessages(2);
                this.pressed = false;
                // selectedId 0 means the finger left the item before release, so nothing runs.
                if (this.selectedId > 0) {
                    this.activity.editor.tooltip.dismissWithFade();
                    invalidate();
                    if (!this.cancelled) {
                        // Undo, redo and the eraser toggle each call commitStroke on the pad
                        // before acting.
                        if (this.selectedId == 1) {
                            this.activity.editor.writeController.writePad.commitStroke();
                            this.activity.editor.writeController.writePad.inputRecorder.undo();
                        } else if (this.selectedId == 2) {
                            this.activity.editor.writeController.writePad.commitStroke();
                            this.activity.editor.writeController.writePad.inputRecorder.redo();
                        } else if (this.selectedId == 3) {
                            // The eraser toggle does nothing unless canErase allows it.
                            if (this.activity.editor.writeController.canErase()) {
                                this.activity.editor.writeController.writePad.commitStroke();
                                this.activity.editor.writeController.writePad.setEraserMode(!this.activity.editor.writeController.writePad.isEraserMode());
                            }
                        } else if (this.selectedId == 4) {
                            this.activity.editor.writeController.writePad.cancel();
                        } else if (this.selectedId == 5) {
                            this.activity.editor.writeController.writePad.confirm();
                        } else {
                            // A swatch tap leaves eraser mode. Picking a different colour, or any
                            // colour while erasing, selects it and refreshes the pen toolbar.
                            // Tapping the already selected colour in pen mode opens the colour
                            // picker instead.
                            boolean penMode = this.activity.editor.writeController.writePad.isEraserMode();
                            this.activity.editor.writeController.writePad.setEraserMode(false);
                            int colorIndex = this.selectedId + 94;
                            if (penMode || colorIndex != this.activity.brushPrefs.getColorIndex()) {
                                this.activity.brushPrefs.setColorIndex(colorIndex);
                                this.activity.penToolbar.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isDark());
                            } else {
                                this.activity.editor.openColorPicker();
                            }
                        }
                    }
                }
                return z;
            }
            // Leaving the pressed item drops the selection and the pending long press, but the
            // gesture stays consumed until it ends.
            if (this.selectedId > 0) {
                ToolbarItem ti = findItem(this.selectedId);
                if (!ti.bounds.contains((int) x, (int) y)) {
                    this.handler.removeMessages(2);
                    invalidate(ti.bounds.left, ti.bounds.top, (int) (0.5f + ((float) ti.bounds.right)), (int) (0.5f + ((float) ti.bounds.bottom)));
                    this.selectedId = 0;
                    this.activity.editor.tooltip.dismissWithFade();
                    return z;
                }
            }
        }
        // Returns false for touches that did not start on an item, so those are not taken by this
        // view.
        z = this.pressed;
        return z;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(this.clipBounds);
        // Draws unless the clip has both zero width and zero height.
        if (this.clipBounds.width() != 0 || this.clipBounds.height() != 0) {
            // The items are built once: undo, redo, eraser, swatches 6 to 8, swatch 9 only when
            // the display's smaller side is at least 360 dp, then cancel and OK. That gives 8 or 9
            // cells.
            if (this.items.size() <= 0) {
                int minBaseSize = Math.min(AppSettings.displayWidth, AppSettings.displayHeight);
                Resources resources = this.activity.getResources();
                this.items.add(new ToolbarItem(1, resources.getDrawable(R.drawable.ic_undo_dark), this.activity.getString(R.string.zoom_keep), false));
                this.items.add(new ToolbarItem(2, resources.getDrawable(R.drawable.ic_redo_dark), this.activity.getString(R.string.tool_eraser), false));
                this.items.add(new ToolbarItem(3, resources.getDrawable(R.drawable.qg_loading_10), this.activity.getString(R.string.font_sans), false));
                this.items.add(new ToolbarItem(6, null, null, true));
                this.items.add(new ToolbarItem(7, null, null, true));
                this.items.add(new ToolbarItem(8, null, null, true));
                if (((float) minBaseSize) >= 360.0f * AppSettings.density) {
                    this.items.add(new ToolbarItem(9, null, null, true));
                }
                AppSettings.getInstance((Context) null);
                this.items.add(new ToolbarItem(4, resources.getDrawable(androidx.loader.R.drawable.notification_template_icon_bg), this.activity.getString(android.R.string.cancel), false));
                this.items.add(new ToolbarItem(5, resources.getDrawable(R.drawable.ic_check), this.activity.getString(android.R.string.ok), false));
            }
            // Cell width is the view width over the item count, rounded, e.g. 720 px for 9 items
            // gives 80.
            int ww = (int) ((((float) getWidth()) / ((float) this.items.size())) + 0.5f);
            int mid = getHeight() / 2;
            int color = this.activity.brushPrefs.getColorIndex();
            boolean pen = this.activity.editor.writeController.writePad.isEraserMode();
            for (int i = 0; i < this.items.size(); i++) {
                // Centre of cell i, e.g. i 2 with width 80 gives 200.
                int ix = (int) ((((float) i) * ((float) ww)) + (((float) ww) * 0.5f));
                // A 16 dp square around the centre first serves as icon bounds. It is replaced by
                // the full cell after drawing.
                this.items.get(i).bounds.set((int) (((float) ix) - (8.0f * AppSettings.density)), (int) (((float) mid) - (8.0f * AppSettings.density)), (int) (((float) ix) + (8.0f * AppSettings.density)), (int) (((float) mid) + (8.0f * AppSettings.density)));
                if (this.items.get(i).icon != null) {
                    this.items.get(i).icon.setBounds(this.items.get(i).bounds);
                    if (this.items.get(i).id == 1) {
                        // Undo and redo icons are dimmed to alpha 85 when the recorder cannot undo
                        // or redo.
                        this.items.get(i).icon.setAlpha(this.activity.editor.writeController.writePad.inputRecorder.canUndo() ? 255 : 85);
                    } else if (this.items.get(i).id == 2) {
                        this.items.get(i).icon.setAlpha(this.activity.editor.writeController.writePad.inputRecorder.canRedo() ? 255 : 85);
                    } else if (this.items.get(i).id == 3 && pen) {
                        canvas.drawCircle((float) ix, (float) mid, 9.0f * AppSettings.density, this.strokePaint);
                    }
                    this.items.get(i).icon.draw(canvas);
                } else {
                    int colorIndex = this.items.get(i).id + 94;
                    this.fillPaint.setColor(ThemePaints.resolveColor(this.activity.brushPrefs.getColorAt(colorIndex)));
                    canvas.drawCircle((float) ix, (float) mid, 7.0f * AppSettings.density, this.fillPaint);
                    // The ring marks the selected colour, but only when not erasing.
                    if (!pen && color == colorIndex) {
                        canvas.drawCircle((float) ix, (float) mid, 9.0f * AppSettings.density, this.strokePaint);
                    }
                }
                // The full cell becomes the item's hit area and highlight rectangle.
                this.items.get(i).bounds.set(i * ww, mid - (getHeight() / 2), (i + 1) * ww, mid + (getHeight() / 2));
            }
            if (this.pressed && this.selectedId > 0) {
                canvas.drawRect(findItem(this.selectedId).bounds, this.highlightPaint);
            }
        }
    }
}
