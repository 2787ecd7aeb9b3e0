/*
 * Draws a rounded filled rectangle behind the button's text, inset horizontally according to how
 * much room the text leaves.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

public class BlueButton extends Button {
    private RectF bounds = new RectF();

    public BlueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float offx = 0.0F;
        String text = this.getText().toString();
        float tw = this.getPaint().measureText(text);
        // The horizontal inset is a quarter of the spare width, capped at 10 dp, or 0 when the
        // text is wider: width 200, text 120 and density 1 give 20, capped to 10.
        float gap = (this.getWidth() - tw) / 4.0F;
        if (!(gap < 0.0F)) {
            if (gap > 10.0F * AppSettings.density)
                offx = 10.0F * AppSettings.density;
            else
                offx = gap;
        }


        // fillPaint is shared, so its colour is set on every draw; super.onDraw runs last so the
        // text lies on top.
        ThemePaints.fillPaint.setColor(-15043608);
        bounds.set(offx, 8.0F * AppSettings.density, (float) getWidth() - offx, (float) getHeight() - 8.0F * AppSettings.density);
        canvas.drawRoundRect(bounds, 3.0F * AppSettings.scale, 3.0F * AppSettings.scale, ThemePaints.fillPaint);
        super.onDraw(canvas);
    }

}
