package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * The period shown by the statistics, or the one before it: a date with an arrow on its outer
 * side (left for the previous period, right for the current one) in the text colour.
 */
public class CalcDateTextView extends TextView {
    private boolean previous;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public CalcDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void setPrevious(boolean previous) {
        this.previous = previous;
        int room = (int) (14.0F * AppSettings.density);
        setPadding(previous ? room : 0, getPaddingTop(), previous ? 0 : room, getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = 5.0F * AppSettings.density;
        float middle = getHeight() / 2.0F;
        float x = previous ? 2.0F * AppSettings.density : getWidth() - 2.0F * AppSettings.density;
        float back = previous ? x + size : x - size;
        arrow.reset();
        arrow.moveTo(back, middle - size);
        arrow.lineTo(x, middle);
        arrow.lineTo(back, middle + size);
        arrow.close();
        paint.setColor(getCurrentTextColor());
        canvas.drawPath(arrow, paint);
    }
}
