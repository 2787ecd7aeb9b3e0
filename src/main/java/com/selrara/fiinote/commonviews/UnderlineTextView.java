/*
 * A TextView that draws one line under its first line of text, after the normal text is drawn. The
 * colour and stroke width come from setters. The line starts at the first line's left edge, is as
 * long as the whole text's measured width, and is lengthened when a left compound drawable exists.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

public class UnderlineTextView extends TextView {
    /**
     * One Paint is shared by every instance, so onDraw sets its colour and width again on each
     * draw.
     */
    private static Paint underlinePaint = new Paint();
    private float strokeWidth;
    /**
     * The default makes the line follow the text colour (see onDraw); a value of 0 turns the
     * underline off.
     */
    private int underlineColor = 0xFFFFFF;

    public UnderlineTextView(Context context) {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        underlinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Unlike setUnderlineColor, this does not invalidate, so a new width appears only on the next
     * redraw.
     */
    public final void setStrokeWidth(float w) {
    	strokeWidth = w;
    }

    public final void setUnderlineColor(int color) {
        underlineColor = color;
		invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence string = getText();
        if (underlineColor != 0 && string != null && string.length() != 0) {
        	
        	// 0xFFFFFF means: use the text color
        	if(underlineColor == 0xFFFFFF)
        		underlinePaint.setColor(getPaint().getColor());
        	else
        		underlinePaint.setColor(underlineColor);
        	
        	// Widths under 1 fall back to one scaled unit.
        	if(strokeWidth < 1) {
        		underlinePaint.setStrokeWidth(AppSettings.scale);
        	} else {
        		underlinePaint.setStrokeWidth(strokeWidth);
        	}
        
        	// getDesiredWidth measures the whole text as one unwrapped line, even when it spans
        	// several lines.
        	float textW = StaticLayout.getDesiredWidth(string, getPaint());

            // getLineBounds returns the first line's baseline; the underline sits 2 scaled units
            // below it.
            int underlineY = (int) (getLineBounds(0, null) + 2*AppSettings.scale);

            float startX = getPaddingLeft()+getLayout().getLineLeft(0);
            float endX = startX + textW;
            // extends the line over the left compound drawable
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null && drawables.length > 0 && drawables[0] != null && drawables[0].getBounds() != null) {
                // The extra length is the drawable's bounds width plus the right compound padding.
                endX += drawables[0].getBounds().width()+getCompoundPaddingRight();
            }

            canvas.drawLine(startX,
                    underlineY,
                    endX,
                    underlineY,
                    underlinePaint);
        }
    }
 
}
