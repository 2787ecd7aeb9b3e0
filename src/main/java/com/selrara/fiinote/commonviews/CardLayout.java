/*
 * Container that draws an antialiased, opaque white rounded card with a drop shadow behind its
 * children.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

public class CardLayout extends LinearLayout {
    public Paint cardPaint = new Paint(1);
    private RectF cardRect = new RectF();

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless this is turned off.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        cardPaint.setColor(-1);
        cardPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The shadow blurs over 3 dp, shifts 1 dp down and uses the theme's default colour passed
        // through withAlpha with 72.
        cardPaint.setShadowLayer(3.0F * AppSettings.density, 0.0F, 1.0F * AppSettings.density, FileUtils.withAlpha(72, ThemePaints.defaultColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card is inset 2 dp on three sides but 4 dp at the bottom, leaving space for the
        // downward shadow; the corners round by 5 times scale.
        cardRect.set(2.0F * AppSettings.density, 2.0F * AppSettings.density, (float) getWidth() - 2.0F * AppSettings.density, (float) getHeight() - 4.0F * AppSettings.density);
        canvas.drawRoundRect(cardRect, 5.0F * AppSettings.scale, 5.0F * AppSettings.scale, cardPaint);
    }
}
