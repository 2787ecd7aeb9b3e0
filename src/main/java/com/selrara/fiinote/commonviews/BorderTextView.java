/*
 * Text view that, while it has text, draws a filled and outlined rectangle behind it, using the
 * colours and vertical inset set through setBorderedText.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

public class BorderTextView extends TextView {
    private int borderColor;
    private int fillColor;
    private int inset;

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, both colours and the inset are 0.
     */
    public final void setBorderedText(CharSequence text, int fillC, int borderC, int insetV) {
        this.borderColor = borderC;
        this.fillColor = fillC;
        this.inset = insetV;
        setText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = this.getText();
        // Empty or null text draws only the text view itself, with no box.
        if (text != null && text.length() > 0) {
            ThemePaints.joinedStrokePaint.setColor(borderColor);
            ThemePaints.joinedStrokePaint.setStrokeWidth(AppSettings.scale);
            ThemePaints.fillPaint.setColor(fillColor);
            // Edges are pulled in by half the stroke width, AppSettings.scale, so the outline
            // stays inside the view, and the inset shrinks the box at top and bottom. The fill is
            // drawn before the stroke so the border lies on top.
            canvas.drawRect(AppSettings.scale / 2.0F, AppSettings.scale / 2.0F + (float) inset, (float) getWidth() - AppSettings.scale / 2.0F, (float) getHeight() - AppSettings.scale / 2.0F - (float) inset, ThemePaints.fillPaint);
            canvas.drawRect(AppSettings.scale / 2.0F, AppSettings.scale / 2.0F + (float) inset, (float) getWidth() - AppSettings.scale / 2.0F, (float) getHeight() - AppSettings.scale / 2.0F - (float) inset, ThemePaints.joinedStrokePaint);
        }

        super.onDraw(canvas);
    }
}
