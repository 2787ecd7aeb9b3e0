/*
 * Draws and drives the handwriting cursor handle: a box beside the text cursor that shows the
 * cursor bitmap, with a red marker the user drags along it. init looks up the panel views and must
 * run before any method that uses container, writeArea, toolbar or the labels. updatePosition
 * derives the cursor's line geometry from the edit text's Layout, draw paints the box from that
 * geometry, and onTouchEvent moves dragOffset and on release turns it into a write-area scroll. A
 * cursorX of -10000 is the shared "nothing shown" state: draw skips it, and updatePosition's cache
 * check never matches it.
 */
package com.selrara.fiinote.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.HitTestCache;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.wallet.univer.R;

public final class CursorHandle
{
    /**
     * Shift of the red marker from the ink's far end, set while dragging. It is 0 or negative when
     * the box lies right of the cursor and 0 or positive when it lies left.
     */
    public float dragOffset;
    /**
     * Far edge of the box before offsetX: right of cursorX for left-to-right notes, left of it for
     * RTL. Comparing it with cursorX tells onTouchEvent which side the box is on.
     */
    public float handleX;
    public float cursorX; // -10000 while no cursor handle is shown
    /**
     * Shift that draw gives the whole box so it stays 2 dp inside the view; onTouchEvent adds it
     * when hit-testing.
     */
    public float offsetX;
    /**
     * Line geometry for the cursor in the coordinates draw uses, with yOffset already added; hide
     * sets top and bottom to -1.
     */
    public float lineTop;
    public float lineBottom;
    public float baseline;
    public float prevBaseline;

    /**
     * Integer.MIN_VALUE unless the last ACTION_DOWN landed inside the box; only then are later
     * moves and the release handled.
     */
    private int touchDownX;
    /**
     * The selection offset and the view width (in lastOffset) that the current geometry was
     * computed for; updatePosition returns early while both still match.
     */
    private int cursorIndex = -1;
    private int lastOffset;
    
    /**
     * Canvas on the own cursor bitmap, or the layer cache's canvas 0 when that bitmap could not be
     * made.
     */
    public Canvas canvas;
    public Bitmap bitmap;
    /**
     * Width of the own bitmap; 0 means the layer cache bitmap stands in for it.
     */
    private int maxWidth;
    
    
    final ExtendedInputHost host;
    public final HitTestCache textLayoutHelper;
    public LinearLayout container;
    protected TextView headerLabel;
    protected TextView footerLabel;
    protected View secondaryView;

    private View homeButton;

    public WriteArea writeArea;
    final Editor editor;
    HwToolbar toolbar;

    public CursorHandle(ExtendedInputHost fw, Editor ne) {
        host = fw;
        editor = ne;
        cursorX = -10000;
        textLayoutHelper = new HitTestCache(ne.textBitmap);

        
        // The bitmap is three times the larger surface side, capped by the device limit, and 40 dp
        // tall. For example, a 2340 px side gives 7020 px unless the limit is lower.
        try {
            maxWidth=Math.min(Math.max(AppSettings.surfaceWidth,AppSettings.surfaceHeight)*3,AppSettings.getMaxBitmapWidth());
            bitmap=Bitmap.createBitmap(maxWidth, (int) (40*AppSettings.density), android.graphics.Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        }
        catch(Throwable e) {
            maxWidth=0;
            canvas =ne.layerCache.getCanvas(0);
        }
        
    }

    private Bitmap getCursorBitmap()
    {
        if (maxWidth == 0) return host.getEditor().layerCache.getBitmap();
        else return bitmap;
    }

    /**
     * The container is 78 dp plus the write pad's layout height (the saved writePadHeight divided
     * by 0.71). For example, density 2 and writePadHeight 284 give 156 + 400 = 556 px.
     */
    private void updateHeight() {
        ViewGroup.LayoutParams parent=container.getLayoutParams();
        parent.height = (int) (78* AppSettings.density+ AppSettings.get(null).writePadHeight /0.71f);
        container.setLayoutParams(parent);
    }
    
    public final int getCursorWidth()
    {
        if(maxWidth==0) return host.getEditor().layerCache.getBitmap().getWidth();
        else return maxWidth;
    }

    /**
     * Recomputes the cursor geometry from the edit text's selection; xOffset and yOffset move
     * Layout coordinates into draw's coordinates. When there is nothing to show it gives the edit
     * text its own cursor back, and while the handle is active it hides that cursor so only one is
     * drawn.
     */
    public final void updatePosition(float xOffset, float yOffset) {
        FiiEditText edit = host.getEditText();
        if (edit == null) {
            cursorX = -10000;
            cursorIndex = -1;
            return;
        }
        if ((AppSettings.currentNote == null) || !isShown() || writeArea.writer.isEmpty()) {
            cursorX = -10000;
            cursorIndex = -1;
            if (!edit.testCursorVisible()) {
                edit.superSetCursorVisible(true);
            }
        } else {
            // The lower end of the selection, so a reversed selection still places the handle at
            // its start.
            int cursorOffset = Math.min(edit.getSelectionStart(), edit.getSelectionEnd());
            if (cursorOffset < 0) {
                cursorX = -10000;
                cursorIndex = -1;
                if (!edit.testCursorVisible()) {
                    edit.superSetCursorVisible(true);
                }
                return;
            }
            if(edit.testCursorVisible() && !writeArea.drawing) {
                edit.enableInvalidate(false);
                edit.superSetCursorVisible(false);
                edit.enableInvalidate(true);
                ((View)toolbar.getParent()).postInvalidate();
            }
            // The check cursorX > -1000 separates real positions from the -10000 sentinel, so
            // after hide the geometry is always recomputed. Storing the view width makes a resize
            // recompute it too.
            if (cursorX > -1000 && cursorIndex == cursorOffset && lastOffset == host.getViewWidth()) {
                // up-to-date, no update required
                return;
            } else {
                cursorIndex = cursorOffset;
                lastOffset = host.getViewWidth();
            }
            Layout cursorLayout = edit.getLayout();
            offsetX=0;
            dragOffset=0;
            // At offset 0, or before a Layout exists, the cursor sits at the start of the first
            // line and is one line height tall.
            if (cursorOffset == 0 || cursorLayout == null) {
                cursorX=0.5f+xOffset;
                lineTop = yOffset;
                lineBottom = lineTop + edit.getLineHeight();
                baseline = lineBottom;
                prevBaseline = lineTop;
                return;
            }
            // Half a pixel left of the glyph edge but never below 0.5. For example, a horizontal
            // of 100 with xOffset 20 gives 119.5, and a horizontal of 0.7 gives 0.5 + xOffset.
            cursorX = Math.max(0.5f, (cursorLayout.getPrimaryHorizontal(cursorOffset) - 0.5f)) + xOffset;
            int currentLine = cursorLayout.getLineForOffset(cursorOffset);
            lineTop = yOffset + cursorLayout.getLineTop(currentLine);
            // The next line's top is this line's bottom; Layout accepts getLineTop(lineCount), so
            // this also holds on the last line.
            lineBottom = yOffset + cursorLayout.getLineTop(currentLine + 1);
            baseline = yOffset + cursorLayout.getLineBaseline(currentLine);
            // prevBaseline is the previous line's baseline, or yOffset on the first line; it bounds the
            // handle box and the touch area from above.
            prevBaseline = currentLine == 0 ? yOffset : (cursorLayout.getLineBaseline(currentLine - 1) + yOffset);
        }
    }
    
    /**
     * Paints the box, the cursor bitmap, a dashed baseline and the red marker. The marker sits at
     * savedOffsetX + dragOffset, and savedOffsetX equals the limit that onTouchEvent measures
     * dragOffset from (35 dp minus 33 dp gives the same 2 dp gap), so the marker stays under the
     * finger.
     */
    public final void draw(Canvas canvas, float xOffset) {
        if(cursorX>-1000) {
            offsetX=0;
            if(host.getEditor().layerCache.getMode()!=7) writeArea.refreshCanvas();
            float handleWidth = 28.4f*AppSettings.density;
            float targetHandleX=cursorX;
            // The ink's width in screen pixels: its extent in the write area times handleWidth
            // over the pad's writable height. The extent runs to the writer's right edge, or from
            // its left edge for RTL, corrected by scrollOffset. For example, density 2,
            // writePadHeight 400, topMarginRatio 0.2 and an extent of 640 give 56.8×640/320 = 113
            // px.
            int hw=AppSettings.currentNote!=null && AppSettings.currentNote.rtl?(int)(handleWidth*(writeArea.getWidth()-writeArea.writer.left+writeArea.scrollOffset)/(AppSettings.get(null).writePadHeight*(1.0f-AppSettings.get(null).topMarginRatio))):(int)(handleWidth*(writeArea.writer.right-writeArea.scrollOffset)/(AppSettings.get(null).writePadHeight*(1.0f-AppSettings.get(null).topMarginRatio)));
            // Never wider than the bitmap that holds the ink.
            int halfCursorWidth = Math.min(getCursorWidth(), hw);
            ThemePaints.fillPaint.setColor(AppSettings.currentNote.getContrastColor());
            float savedOffsetX;
            if(AppSettings.currentNote.rtl) {
                // RTL: the box extends left of the cursor, and savedOffsetX is the ink's left end.
                savedOffsetX = targetHandleX-(halfCursorWidth+ 2* AppSettings.density);
                if(host.getMode()!=5) {
                    // keep the handle inside the left edge
                    float minX = xOffset+2* AppSettings.density;
                    if(savedOffsetX<minX) {
                        offsetX=minX - savedOffsetX;
                        savedOffsetX=minX;
                    }
                }

                handleX = targetHandleX - halfCursorWidth -35* AppSettings.density;
                // Keeps the marker from moving right of the cursor.
                if(savedOffsetX + dragOffset > targetHandleX + offsetX) {
                    dragOffset = targetHandleX + offsetX - savedOffsetX;
                }
                canvas.drawRect(handleX +offsetX, prevBaseline + 2* AppSettings.density, targetHandleX+offsetX, lineBottom- AppSettings.density, ThemePaints.fillPaint);
                // The bitmap's right edge is on the cursor, and its top is handleWidth above the
                // baseline.
                canvas.drawBitmap(getCursorBitmap(), targetHandleX - getCursorBitmap().getWidth()+offsetX, baseline -handleWidth, null);
                ThemePaints.dashShortPaint.setColor(ThemePaints.defaultColor);
                canvas.drawLine(handleX +offsetX, baseline, targetHandleX+offsetX, baseline, ThemePaints.dashShortPaint);
            }
            else
            {
                // For example, density 2, cursorX 100, halfCursorWidth 200, xOffset 0 and view
                // width 300: savedOffsetX 304 passes maxX 296, so offsetX becomes -8 and the box
                // runs from 92 to 362. Mode 5 skips this clamp.
                savedOffsetX = targetHandleX+(halfCursorWidth+2* AppSettings.density);
                if(host.getMode()!=5) {
                    // keep the handle inside the right edge
                    int viewWidth=host.getViewWidth();
                    float maxX = xOffset+viewWidth-2* AppSettings.density;
                    if(savedOffsetX>maxX) {
                        offsetX=maxX - savedOffsetX;
                        savedOffsetX=maxX;
                    }
                }
                handleX = targetHandleX + halfCursorWidth + 35* AppSettings.density;
                // Keeps the marker from moving left of the cursor.
                if(savedOffsetX + dragOffset < targetHandleX + offsetX) {
                    dragOffset = targetHandleX + offsetX - savedOffsetX;
                }
                canvas.drawRect(targetHandleX +offsetX, prevBaseline + 2* AppSettings.density, handleX +offsetX, lineBottom- AppSettings.density, ThemePaints.fillPaint);
                canvas.drawBitmap(getCursorBitmap(), targetHandleX + offsetX, baseline -handleWidth, null);

                ThemePaints.dashShortPaint.setColor(ThemePaints.defaultColor);
                canvas.drawLine(targetHandleX+offsetX, baseline, handleX +offsetX, baseline, ThemePaints.dashShortPaint);
            }
            ThemePaints.fillPaint.setColor(Color.RED);
            canvas.drawRect(savedOffsetX +dragOffset, lineTop, savedOffsetX + dragOffset + 2* AppSettings.density, lineBottom, ThemePaints.fillPaint);
        }
    }


    /**
     * true shows the normal row and lets updateVisibility choose between the views; false hides
     * every label, and isDragging then reports true while the panel is shown. Both cases recompute
     * the height.
     */
    public final void setVisible(boolean visible)
    {
        toolbar.primaryRow =visible;
        toolbar.invalidate();
        if(visible)
        {
            updateVisibility();
            footerLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            footerLabel.setVisibility(View.INVISIBLE);
            secondaryView.setVisibility(View.INVISIBLE);
            homeButton.setVisibility(View.INVISIBLE);
            headerLabel.setVisibility(View.INVISIBLE);
        }
        updateHeight();
    }

    /**
     * Accepts a gesture only if its ACTION_DOWN lands inside the box: between prevBaseline and
     * lineBottom, and between the cursor and handleX. Any other down calls finishWriting and
     * returns false. Once a down is accepted, every later event of the gesture is consumed.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        float x = event.getX();
        float y = event.getY();

        if (host.getMode() == 5 && editor.gestureHandler.element != null) {
            float scale = AppSettings.currentNote.scaleFactor(host.getViewWidth());
            float[] mapped = new float[2];
            // If mapToBox returns false, the raw coordinates are kept.
            if(editor.gestureHandler.mapToBox(x, y, scale, mapped)) {
                x=mapped[0]*scale;
                y=mapped[1]*scale;
            }
        } else if(EditorBlockTypes.isMode1Or2Or7(host.getMode())) {
            x+=editor.getScrollX();
            y+=editor.getScrollY();
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Reset first so that a rejected down leaves the later events of the gesture
            // unhandled.
            touchDownX = Integer.MIN_VALUE;
            if(y<prevBaseline || y>lineBottom) {
                writeArea.finishWriting();
                consumed = false;
            }
            else
            {
                if(cursorX < handleX)
                {
                    if(x < cursorX + offsetX || x > handleX + offsetX)
                    {
                        writeArea.finishWriting();
                        return false;
                    }
                }
                else
                {
                    if(x < handleX + offsetX || x > cursorX + offsetX)
                    {
                        writeArea.finishWriting();
                        return false;
                    }

                }
                touchDownX=(int) x;
                editor.invalidate();
                consumed = true;
            }
        }
        else
        {
            if(touchDownX > Integer.MIN_VALUE)
            {
                if (action == MotionEvent.ACTION_MOVE) {
                    float targetHandleX;
                    // The finger x is clamped between the cursor and the far limit, handleX less
                    // 33 dp (plus 33 dp for RTL), which is the ink's end. dragOffset is measured
                    // from that limit, so it is 0 there and grows in size toward the cursor.
                    if(cursorX<handleX) {
                        if(x < cursorX + offsetX) {
                            targetHandleX=cursorX+offsetX;
                        }
                        else if(x > handleX + offsetX - 33 * AppSettings.density)
                        {
                            targetHandleX=handleX + offsetX - 33* AppSettings.density;
                        }
                        else targetHandleX=x;
                        dragOffset=targetHandleX -(handleX + offsetX - 33* AppSettings.density);
                    }
                    else
                    {
                        if(x < handleX + offsetX + 33 * AppSettings.density) {
                            targetHandleX=handleX + offsetX+33* AppSettings.density;
                        }
                        else if(x > cursorX + offsetX)
                        {
                            targetHandleX=cursorX + offsetX;
                        }
                        else targetHandleX=x;
                        dragOffset=targetHandleX -(handleX + offsetX + 33* AppSettings.density);
                    }
                    editor.invalidate();
                } else if(action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_UP) {
                    ((View)toolbar.getParent()).invalidate();
                    writeArea.cancelSlide();
                    // unit is draw's write-pad-to-screen factor, so dragOffset/unit is the shift
                    // in write-area units. For example, unit 56.8/320 = 0.1775 turns a dragOffset
                    // of -71 px into +400 units.
                    float unit=28.4f*AppSettings.density / (AppSettings.get(null).writePadHeight*(1.0f-AppSettings.get(null).topMarginRatio));
                    if(cursorX>handleX) writeArea.scrollToPosition((int)(-dragOffset/unit+writeArea.getWidth()/2-writeArea.writer.left));
                    else writeArea.scrollToPosition((int)(-writeArea.writer.right-dragOffset/unit+writeArea.getWidth()/2));
                    touchDownX = Integer.MIN_VALUE;
                }
                consumed=true;
            }
        }
        return consumed;
    }

    /**
     * Only acts while the normal row is shown. An empty note shows the home button and the
     * secondary view and hides the header; otherwise the reverse. Each view is set only when it
     * differs, which spares redundant setVisibility calls.
     */
    public final void updateVisibility() {
        if(toolbar.primaryRow) {
            if((AppSettings.currentNote!=null && AppSettings.currentNote.isEmptyNote())) {
                if(homeButton.getVisibility()!= View.VISIBLE) homeButton.setVisibility(View.VISIBLE);

                if(secondaryView.getVisibility()!= View.VISIBLE || headerLabel.getVisibility()!=View.INVISIBLE)
                {
                    secondaryView.setVisibility(View.VISIBLE);
                    headerLabel.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                if(homeButton.getVisibility()!= View.INVISIBLE) homeButton.setVisibility(View.INVISIBLE);
                if(secondaryView.getVisibility()!= View.INVISIBLE || headerLabel.getVisibility()!=View.VISIBLE)
                {
                    secondaryView.setVisibility(View.INVISIBLE);
                    headerLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Must run once before other methods. Home hides the panel, the header label opens an input
     * method, and the secondary view toggles the panel; it ends with setVisible(true).
     */
    public final void init()
    {
        homeButton=host.findViewById(R.id.showHome);
        homeButton.setOnClickListener(new HomeClickListener(this));
        container=(LinearLayout) host.findViewById(R.id.hw_toolbar_container);


        container.findViewById(R.id.hideCursor).setOnTouchListener(new HideCursorTouchListener(this));

        writeArea =(WriteArea) container.findViewById(R.id.write_area);

        writeArea.setLayers(this);
        toolbar=(HwToolbar) container.findViewById(R.id.hw_editor);
        headerLabel=(TextView) container.findViewById(R.id.show_editor_menu);
        headerLabel.getPaint().setFakeBoldText(true);
        headerLabel.setOnClickListener(new ImePickerClickListener(CursorHandle.this));
        footerLabel=(TextView) container.findViewById(R.id.drag_toolbar);
        footerLabel.getPaint().setFakeBoldText(true);
        footerLabel.setText(((Context) host).getString(R.string.xdragToMoveToolbar)+" \u2193");
        footerLabel.setOnClickListener(new DragToolbarClickListener(CursorHandle.this));
        secondaryView= container.findViewById(R.id.xEditor);
        secondaryView.setOnClickListener(new EditorClickListener(this));
        setVisible(true);
    }

    /**
     * Only VISIBLE counts; hide uses GONE.
     */
    public final boolean isShown()
    {
        return container.getVisibility()==View.VISIBLE;
    }

    /**
     * True while the write area holds ink that is not yet in the note; undo and redo then act on
     * the write area's history.
     */
    public final boolean isWriting()
    {
        return isShown() && !writeArea.writer.isEmpty();
    }

    /**
     * The page moved under the handle, so its geometry is worked out again on the next draw.
     */
    public final void onFling()
    {
        cursorIndex = -1;
    }

    /**
     * Runs before each editor frame while shown: the labels follow the note, which typing may
     * have emptied or filled.
     */
    public final void prepare()
    {
        updateVisibility();
    }

    public final void toggle()
    {
        if(isShown()) hide();
        else show();
    }

    /**
     * Any editor scroll animation is stopped even when the panel is already shown; the rest runs
     * only on the change to visible.
     */
    public final void show()
    {
        editor.mScroller.abortAnimation();
        if(container.getVisibility()!=View.VISIBLE) {
            host.getTopMenu().hide();
            container.setVisibility(View.VISIBLE);
            writeArea.invalidate();
            ((View)toolbar.getParent()).postInvalidate();
            updateHeight();
            updateVisibility();
            editor.requestLayout();
        }
    }

    public final boolean isDragging()
    {
        return isShown() && !toolbar.primaryRow;
    }

    /**
     * Calls finishWriting and restores the edit text's cursor before hiding. The geometry reset
     * runs even when the panel is already hidden, so cursorX returns to the sentinel and draw
     * paints nothing.
     */
    public final void hide()
    {
        if(container.getVisibility()==View.VISIBLE) {
            writeArea.finishWriting();
            FiiEditText edit = host.getEditText();
            if (edit != null) {
                edit.superSetCursorVisible(true);
            }
            container.setVisibility(View.GONE);
            host.getTopMenu().hide();
            host.getEditor().invalidate();
        }
        lineBottom=-1f;
        lineTop=-1f;
        cursorX = -10000;
        offsetX=0;
        dragOffset=0;
    }
}
