/*
 * A small menu cell that draws one of three contents: a 16dp rounded colour swatch, a 16dp
 * drawable, or centred bold text. It then overlays the press and selection marks shared with
 * MyImageView.drawIcon, using its own state. The setters exclude one another by clearing the other
 * content, so whichever ran last picks the branch in onDraw. A swatch is drawn only when both text
 * and drawable are null.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

public class ColorCubeView extends View{
	private int hue, color;
	private int state;
	/**
	 * Shared by every instance and overwritten on each draw, so a value is set just before it is
	 * used.
	 */
	static RectF rect = new RectF();	
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable drawable;
	private String text;
	/**
	 * Filled only by setText. The text branch of onDraw is reached only after setText has run, so
	 * it is set by then.
	 */
	private static Paint.FontMetrics fontMetrics;
	
	public ColorCubeView(Context context) {
		super(context);
		setDrawingCacheEnabled(false);
	}
	
	
	public ColorCubeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);
	}

	public ColorCubeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(false);
	}

	public final int getHue() {
		return hue;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setHueAndColor(int hue, int color) {
		this.drawable = null;
		this.text = null;
		this.hue = hue;
		this.color = color;
		invalidate();
	}
	
	public final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		this.text = null;
		invalidate();
	}
	
	public final void setText(String text) {
		this.drawable = null;
		this.text = text;

        // The paint is static, so these settings apply to the text of every instance.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(13 * AppSettings.density);

        fontMetrics = new Paint.FontMetrics(); 
        paint.getFontMetrics(fontMetrics);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x, y;
		if(this.text == null && this.drawable == null) {
			int w = getWidth() - getPaddingLeft() - getPaddingRight();
			int h = getHeight() - getPaddingTop() - getPaddingBottom();
			// Centres the swatch inside the padded area. For example, with density 2 and a padded
			// width of 60 px, the swatch is 32 px and starts at 14 px past paddingLeft.
			x = (w - 16 * AppSettings.density) / 2 + getPaddingLeft();
			y = (h - 16 * AppSettings.density) / 2 + getPaddingTop();
			rect.set(x, y, x + 16 * AppSettings.density, y + 16 * AppSettings.density);
			ThemePaints.fillPaint.setColor(color);
			canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.fillPaint);
		}else if(drawable != null) {
			int w = getWidth() - getPaddingLeft() - getPaddingRight();
			int h = getHeight() - getPaddingTop() - getPaddingBottom();
			// The size is truncated to whole pixels and the origin rounded by adding 0.5, because
			// drawable bounds are integers.
			int ix = (int)((w - (int)(16 * AppSettings.density)) / 2f + getPaddingLeft() + 0.5f);
			int iy = (int)((h - (int)(16 * AppSettings.density)) / 2f + getPaddingTop() + 0.5f);
			drawable.setBounds(ix, iy, (int)(16 * AppSettings.density) + ix, (int)(16 * AppSettings.density) + iy);
			drawable.draw(canvas);
		}else {
			int w = getWidth() - getPaddingLeft() - getPaddingRight();
			int h = getHeight() - getPaddingTop() - getPaddingBottom();
			
			x = w / 2f + getPaddingLeft();
			y = h / 2f + getPaddingTop();
			paint.setColor(ThemePaints.defaultColor);
			// Moves the baseline so the glyphs' vertical middle sits at y. For example, ascent -12
			// and descent 3 give an offset of 4.5 below the centre.
			canvas.drawText(this.text, x, y + (-fontMetrics.descent - fontMetrics.ascent) / 2, paint);
		}

		// Drawn last so it sits over the content. Checked is always false here, so a selected cell
		// in state 3 gets the red border.
		MyImageView.drawIcon(canvas, this, getWidth(), getHeight(), state, false);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Generic events such as hover or mouse scroll are not consumed here.
		return false;
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// The pressed overlay is painted in onDraw, so the view must redraw when pressed changes.
		super.setPressed(pressed);
		this.invalidate();
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.invalidate();
	}
}
