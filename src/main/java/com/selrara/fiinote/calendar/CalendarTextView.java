/*
 * Draws a one-line title that shrinks its font to fit, with a pressed highlight over the text area
 * only. onDraw picks the text, either a date built from AppSettings.displayDate or the string from
 * setText, sizes the paint, and records textWidth. accept then uses textWidth so that only touches
 * over the drawn text count.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.topmenu.PressFilter;
import com.wallet.univer.R;

import java.util.Calendar;

public class CalendarTextView extends View implements PressFilter
{
	private Paint paint;
	private Paint.FontMetrics fontMetrics;
	private String text;
	private float textWidth;
	private Typeface typeface;
	
	public CalendarTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		fontMetrics=new Paint.FontMetrics();
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(false);
	}

	/**
	 * Sets the paint size as a side effect, so after a failed check the paint keeps the last size
	 * tried.
	 */
	private boolean fitsWidth(float width,int padding,String text)
	{
		paint.setTextSize(padding*com.selrara.fiinote.storage.AppSettings.scale);
		float newWidth=paint.measureText(text);	
		return newWidth<=width;
	}
	
	public final void setTextColor(int color)
	{
		paint.setColor(color);
		invalidate();
	}
	
	public final void setTypeface(Typeface typeface)
	{
		// A null typeface falls back to sans-serif-light. The second branch covers a first call
		// with null, when the field already equals null but the paint has no typeface yet.
		if(typeface!=this.typeface)
		{
			this.typeface=typeface;
			paint.setTypeface(typeface==null?Typeface.create("sans-serif-light",Typeface.NORMAL):typeface);
			invalidate();
		}
		else if(typeface==null && paint.getTypeface()==null)
		{
			paint.setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
			invalidate();
		}
	}
	
	public final void setText(String text)
	{
		this.text=text;
		invalidate();
	}

	@Override
	public final boolean accept(MotionEvent event)
	{
		// Touches right of the drawn text, plus its 8-unit margin, are rejected.
		return event.getX()<textWidth;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		String text2=null;
		if(com.selrara.fiinote.storage.AppSettings.displayDate!=null)
		{
			Calendar calendar=Calendar.getInstance();
			int displayYear=calendar.get(Calendar.YEAR);
			int displayMonth=calendar.get(Calendar.MONTH);
			
			
			// displayDate holds a one-based month. When it falls in the current year and month,
			// the calendar stays on today, including today's day; otherwise it moves to
			// displayDate.
			if(!(displayYear==com.selrara.fiinote.storage.AppSettings.displayDate[0] && displayMonth==com.selrara.fiinote.storage.AppSettings.displayDate[1]-1))
			{
				calendar.set(com.selrara.fiinote.storage.AppSettings.displayDate[0],com.selrara.fiinote.storage.AppSettings.displayDate[1]-1,com.selrara.fiinote.storage.AppSettings.displayDate[2]);
								
			}
			
			String pattern = com.selrara.fiinote.storage.AppFormats.datePattern==null?com.selrara.fiinote.storage.AppSettings.dateFormats[0]:com.selrara.fiinote.storage.AppFormats.datePattern;
			CharSequence d2 = DateFormat.format(pattern,calendar.getTime());
			text2=d2.toString();
		}
		else
		{
			text2=text;
		}
		
		if(text2!=null)
		{	
			super.onDraw(canvas);
		int maxWidth=(int)(getWidth()-20*com.selrara.fiinote.storage.AppSettings.scale);
		
			// The sizes 24, 22 and 21 are tried in turn, and the first that fits stays on the
			// paint; if none fit, 19 is used. For example, if 24 is too wide but 22 fits, the text
			// draws at 22 scaled units.
			if(!fitsWidth(maxWidth,24,text2))
			{
				if(!fitsWidth(maxWidth,22,text2))
				{
					if(!fitsWidth(maxWidth,21,text2))
					{
						paint.setTextSize(19*com.selrara.fiinote.storage.AppSettings.scale);
					}
				}
			}
						

	        paint.getFontMetrics(fontMetrics);
	        
	        int paddingTop=getPaddingTop();
	        int paddingBottom=getPaddingBottom();
	    	// 4 units of left inset plus 4 of right margin around the measured text; the highlight
	    	// and accept use this width.
	    	textWidth= 8*com.selrara.fiinote.storage.AppSettings.scale+paint.measureText(text2);
	    	
	    	if(isPressed())
	    	{
	    		com.selrara.fiinote.storage.ThemePaints.fillPaint.setColor(getContext().getResources().getColor(R.color.abc_background_cache_hint_selector_material_light));
				canvas.drawRect(0, 0, textWidth, this.getHeight(), com.selrara.fiinote.storage.ThemePaints.fillPaint);
	    	}
	    	
	    	// The baseline centres the text between the paddings; ascent is negative, so
	    	// subtracting descent and ascent adds the text height.
	    	canvas.drawText(text2, 4*com.selrara.fiinote.storage.AppSettings.scale,(getHeight()+paddingTop-paddingBottom-fontMetrics.descent-fontMetrics.ascent)/2,paint);
		}
	}


	@Override
	public void setPressed(boolean pressed)
	{
		// The redraw shows or removes the pressed highlight.
		super.setPressed(pressed);
		invalidate();
		
	}

	

}
