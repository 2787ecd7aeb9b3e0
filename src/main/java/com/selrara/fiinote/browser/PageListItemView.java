/*
 * Draws a row of the note browser by hand onto the canvas, with no child views. The adapter calls
 * bind with the entry, its preview, the check state and the font, and the view redraws. onDraw
 * takes one of two layouts. An entry without a note is drawn as a bold header line. A note row
 * gets an optional check box, a priority bar, its title, and a line with the date and preview
 * text.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.preview.PreviewEntry;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

import java.util.Date;

/**
 * One row of a note list: the note's title, its date and the first line of its text, a mark in
 * its label colour, and a check box while notes are selected. A row without a note shows its
 * label (a section or a folder) and its count.
 */
public class PageListItemView extends View {
    /**
     * One paint is shared by every part of the row. Style, size, colour and bold are therefore
     * reset before each part, and the header branch undoes its fake bold before returning.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private ListEntry item;
    private PreviewEntry preview;
    private boolean checked;
    private boolean checkable;
    private Typeface typeface;

    public PageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example "Created: 2020-01-31 09:30".
     */
    public static String formatLabel(Context context, String label, long time) {
        // Uses the shared dateTimeFormat; the context argument plays no part in the result.
        return label + ": " + AppFormats.dateTimeFormat.format(new Date(time));
    }

    final void bind(ListEntry item, PreviewEntry preview, boolean checkable, boolean checked, Typeface typeface) {
        this.item = item;
        this.preview = preview;
        this.checkable = checkable;
        this.checked = checked;
        this.typeface = typeface;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A row that was never bound stays blank.
        if (item == null) {
            return;
        }
        float density = AppSettings.density;
        float left = 16.0F * density;
        float right = getWidth() - 16.0F * density;
        paint.setTypeface(typeface);
        if (item.entry == null) {
            paint.setColor(ThemePaints.defaultColor);
            paint.setTextSize(16.0F * density);
            paint.setFakeBoldText(true);
            // Falls back to the folder when there is no label. A positive count is appended in
            // brackets, for example "Work (3)"; a count of 0 leaves the label alone.
            String text = item.label == null ? item.folder : item.count > 0 ? item.label + " (" + item.count + ")" : item.label;
            // If both label and folder are null, the header row stays empty.
            if (text != null) {
                // Centres the text vertically: ascent is negative, so a 48 px row with ascent -12
                // and descent 4 gets its baseline at (48 + 12 - 4) / 2 = 28.
                canvas.drawText(TextUtils.ellipsize(text, paint, right - left, TextUtils.TruncateAt.END).toString(), left,
                        (getHeight() - paint.ascent() - paint.descent()) / 2.0F, paint);
            }
            paint.setFakeBoldText(false);
            return;
        }
        if (checkable) {
            // The box is 18 dp and vertically centred. Title and date then start 30 dp further
            // right, which is the box plus a 12 dp gap.
            float size = 18.0F * density;
            float top = (getHeight() - size) / 2.0F;
            paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(2.0F * density);
            paint.setColor(checked ? 0xff43b0ff : 0xff808080);
            canvas.drawRect(left, top, left + size, top + size, paint);
            // Switches back to FILL, since the priority bar and the text that follow must not be
            // stroked.
            paint.setStyle(Paint.Style.FILL);
            left += size + 12.0F * density;
        }
        // Priorities from 1 to the number of label colours pick colour priority - 1 for a 5 dp bar
        // at the left edge. Priority 0 or any larger value draws no bar.
        if (item.entry.priority > 0 && item.entry.priority <= AppSettings.labelColors.length) {
            paint.setColor(AppSettings.labelColors[item.entry.priority - 1]);
            canvas.drawRect(0.0F, 8.0F * density, 5.0F * density, getHeight() - 8.0F * density, paint);
        }
        // A locked note still shows its title, prefixed with a fixed symbol.
        String title = item.entry.locked ? "\uD83D\uDD12 " + item.entry.getLabel(true) : item.entry.getLabel(true);
        paint.setColor(ThemePaints.defaultColor);
        paint.setTextSize(17.0F * density);
        // Title baseline sits 4 dp above the row's middle; the date line is placed relative to it.
        float titleBase = getHeight() / 2.0F - 4.0F * density;
        canvas.drawText(TextUtils.ellipsize(title, paint, right - left, TextUtils.TruncateAt.END).toString(), left, titleBase, paint);
        paint.setTextSize(13.0F * density);
        // The secondary text colour depends on whether the theme's default colour is opaque black.
        paint.setColor(ThemePaints.defaultColor == 0xff000000 ? 0xff808080 : 0xffa0a0a0);
        String date = AppFormats.format(new Date(item.entry.date));
        // The ascent is taken at the 13 dp size, so the date line's baseline sits one small-text
        // height plus 6 dp below the title's baseline.
        float lineBase = titleBase - paint.ascent() + 6.0F * density;
        canvas.drawText(date, left, lineBase, paint);
        // Locked notes never show preview text, even when a preview was bound.
        if (preview != null && preview.preview != null && !item.entry.locked) {
            // The preview starts after the date plus two spaces. max(0, …) keeps the ellipsize
            // width from going negative when the date already fills the row.
            float start = left + paint.measureText(date + "  ");
            canvas.drawText(TextUtils.ellipsize(preview.preview.toString(), paint, Math.max(0.0F, right - start),
                    TextUtils.TruncateAt.END).toString(), start, lineBase, paint);
        }
    }
}
