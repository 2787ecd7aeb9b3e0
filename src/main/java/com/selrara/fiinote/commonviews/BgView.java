/*
 * Paints the page background behind its children, using the prepared BackgroundRenderer, a note's
 * drawable or a solid colour depending on the hosting FiiNote's state. setBackgroundSource
 * prepares the renderer, sized by the shorter screen side, before onDraw uses it. When the editor
 * is zoomed in edit mode 6, the renderer output is scaled and shifted with the editor's zoom and
 * scroll. Edit mode -1 applies the list note's settings, and a set previewSource switches to the
 * preview note.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

public class BgView extends LinearLayout {
    public final BackgroundRenderer background = new BackgroundRenderer();
    private Context context;

    public BgView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        setDrawingCacheEnabled(false);
        // A LinearLayout skips onDraw unless this is turned off.
        setWillNotDraw(false);
    }

    public final void setBackgroundSource(int type, String spec, int color) {
        invalidate();
        // invalidate only schedules the redraw, so on the UI thread prepare finishes before onDraw
        // runs.
        this.background.prepare(getContext(), spec, type, color, Math.min(AppSettings.screenWidth, AppSettings.screenHeight));
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any host other than FiiNote, or a FiiNote not zoomed past 1 in edit mode 6, takes the
        // unscaled paths below.
        if (!(this.context instanceof FiiNote) || ((FiiNote) this.context).editMode != 6 || ((FiiNote) this.context).editor == null || !(((FiiNote) this.context).editor.zoom > 1.0F)) {
            if (!(this.context instanceof FiiNote) || AppSettings.previewSource == null)
                if (!(this.context instanceof FiiNote) || ((FiiNote) this.context).editMode != -1)
                    this.background.draw(canvas, getWidth(), getHeight());
                else
                if (AppSettings.listNote == null)
                    this.background.draw(canvas, getWidth(), getHeight());
                else {
                    // In the list view, the note's getFontFamily string is loaded as a drawable;
                    // when it is null, the canvas is filled with withAlpha(255, text colour).
                    String font = AppSettings.listNote.getFontFamily();
                    if (font == null)
                        canvas.drawColor(FileUtils.withAlpha(255, AppSettings.listNote.getTextColor()));
                    else {
                        AppSettings.listNote.getFontSize();
                        Drawable ft = BackgroundRenderer.loadDrawable(this.context, font);
                        // If the drawable cannot be loaded, a contrast colour equal to
                        // listContrastColor falls back to the renderer; otherwise that contrast
                        // colour fills the canvas.
                        if (ft == null)
                            if (AppSettings.listNote.getContrastColor() == AppSettings.listContrastColor)
                                this.background.draw(canvas, getWidth(), getHeight());
                            else
                                canvas.drawColor(FileUtils.withAlpha(255, AppSettings.listNote.getContrastColor()));
                        else
                            BackgroundRenderer.drawImage(canvas, getWidth(), getHeight(), ft, AppSettings.listNote.getTextColor());
                    }
                }
            else {
                // Preview mode repeats the list logic for previewNote, but compares the contrast
                // colour with the current note's and uses the renderer when previewNote is null.
                NoteDocument nt = AppSettings.previewNote;
                if (nt == null)
                    this.background.draw(canvas, getWidth(), getHeight());
                else {
                    String font = nt.getFontFamily();
                    if (font == null)
                        canvas.drawColor(FileUtils.withAlpha(255, nt.getTextColor()));
                    else {
                        nt.getFontSize();
                        Drawable ft = BackgroundRenderer.loadDrawable(this.context, font);
                        if (ft == null)
                            if (AppSettings.currentNote != null && nt.getContrastColor() == AppSettings.currentNote.getContrastColor())
                                this.background.draw(canvas, getWidth(), getHeight());
                            else
                                canvas.drawColor(FileUtils.withAlpha(255, nt.getContrastColor()));
                        else
                            BackgroundRenderer.drawImage(canvas, getWidth(), getHeight(), ft, nt.getTextColor());
                    }
                }
            }
        } else {
            // background follows the editor zoom and scroll at a reduced rate
            canvas.save();
            // The scale grows at a third of the zoom rate: zoom 1 gives 1 and zoom 2 gives 4/3.
            // Offsets are (scl - 1) times scroll, so scroll 300 at zoom 2 gives 100.
            float scl = 0.6666667F + ((FiiNote) this.context).editor.zoom / 3.0F;
            canvas.scale(scl, scl);
            int mw = this.background.getContentWidth(getWidth(), getHeight());
            int mh = this.background.getContentHeight(getWidth(), getHeight());
            float offx = (scl - 1.0F) * (float) ((FiiNote) this.context).editor.getScrollX();
            float offy = (scl - 1.0F) * (float) ((FiiNote) this.context).editor.getScrollY();
            // When the content size is known, offsets are capped so the scaled view does not run
            // past the content's right or bottom edge; non-positive sizes skip the cap.
            if (mw > 0 && mh > 0) {
                if (offx > (float) mw - (float) getWidth() / scl)
                    offx = (float) mw - (float) getWidth() / scl;

                if (offy > (float) mh - (float) getHeight() / scl)
                    offy = (float) mh - (float) getHeight() / scl;
            }

            canvas.translate(-offx, -offy);
            this.background.draw(canvas, getWidth(), getHeight());
            // Undoes the scale and translation before the children are drawn.
            canvas.restore();
        }
    }
}
