/*
 * Draws a round floating button: an outline circle in a contrasting color under a disc in the
 * background color, topped by a plus sign or a drawable chosen by iconId and the current color.
 * Drawing is rotated by a stored angle and shrunk while pressed, and the setters for color, icon,
 * pressed state and rotation each invalidate so the next onDraw reflects them. restartAnimation
 * replays a scale-in from the center.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public class RoundButton extends View
{
	/**
	 * Scales from nothing to full size around the view's center; both constructors give it a 200
	 * ms duration and easing.
	 */
	private Animation animation=new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	public RoundButton(Context context)
	{
		super(context);
		setDrawingCacheEnabled(false);
		setWillNotDraw(false);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
	}
	public RoundButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDrawingCacheEnabled(false);
		setWillNotDraw(false);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
	}
	private int iconId=-1;
	public static void drawDualCircle(Canvas canvas,float x,float y,float r, int color)
	{
		// The outline is white unless the theme's default color is black, and the fill disc is
		// drawn over it with the same radius.
		ThemePaints.blurredStrokePaint.setColor(ThemePaints.defaultColor!=Color.BLACK?Color.WHITE:Color.BLACK);
    	canvas.drawCircle(x, y, r,ThemePaints.blurredStrokePaint);
    	ThemePaints.fillPaint.setColor(color);
    	canvas.drawCircle(x, y, r,ThemePaints.fillPaint);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		// getWidth()/2 is integer division before widening, so a 45 px width gives a center of 22,
		// not 22.5.
		final float x=getWidth()/2;
		final float y=getHeight()/2;
		canvas.save();
		canvas.rotate(rotation, x, y);
		float width=3*AppSettings.density;
		float sz=20*AppSettings.density;
		// The disc keeps a 4dp margin inside the half width; e.g. a 112 px wide button at density
		// 2 gives 56 - 8 = 48 px.
		float radius=(getWidth()/2)-4*AppSettings.density;
		if(isPressed())
		{
			// While pressed, icon size, bar thickness and radius all shrink to 76%, e.g. the 40 px
			// plus at density 2 becomes 30.4 px.
			final float k=0.76f;
			sz*=k;
			width*=k;
			radius*=k;
		}
    	drawDualCircle(canvas, x, y, radius, FileUtils.withAlpha(240,AppSettings.backgroundColor));
    	if(iconId==-1)
    	{
    		// Draws a plus sign
    		ThemePaints.fillPaint.setColor(color);
    		// Vertical bar then horizontal bar, each sz long and width thick, crossing at the
    		// center.
    		canvas.drawRect(x-width/2,y-sz/2,x+width/2,y+sz/2,ThemePaints.fillPaint);
			canvas.drawRect(x-sz/2,y-width/2,x+sz/2,y+width/2,ThemePaints.fillPaint);
    	}
    	else
    	{
    		int resId;
    		// Ids -100, -101 and -102 pick fixed drawable pairs and any other id except -1 uses a
    		// default pair; the first of each pair is used only when color is exactly Color.BLACK.
    		if(iconId==-100)
    			resId=color==Color.BLACK?R.drawable.abc_tab_indicator_mtrl_alpha:R.drawable.abc_tab_indicator_material;
    		else if(iconId==-101)
    			resId=color==Color.BLACK?R.drawable.ic_cap_right:R.drawable.ic_cap_left;
    		else if(iconId==-102)
    			resId=color==Color.BLACK?R.drawable.ic_round_dark:R.drawable.ic_round_light;
    		else
    			resId=color==Color.BLACK?R.drawable.abc_ratingbar_small_material:R.drawable.abc_ratingbar_material;
    		Drawable d=getContext().getResources().getDrawable(resId);
    		// The icon gets an sz square around the center, truncated to whole pixels.
    		d.setBounds((int)(x-sz/2), (int)(y-sz/2), (int)(x+sz/2), (int)(y+sz/2));
    		d.draw(canvas);
    	}
		canvas.restore();
	}
	private CharSequence label;
	private int color;
	/**
	 * Applied through canvas.rotate in onDraw, and setRotation does not call super, so only the
	 * drawn content turns while the view's own rotation is left unchanged.
	 */
	private float rotation;
	public final CharSequence getLabel()
	{
		return label;
	}
	public final void setColor(int color)
	{
		this.color=color;
		invalidate();
	}
	public final void setLabel(CharSequence label)
	{
		this.label=label;
	}
	static RectF tempRect=new RectF();
	/**
	 * Cancel and reset first so a scale already running starts again from zero.
	 */
	public final void restartAnimation()
	{
		animation.cancel();
		animation.reset();
		startAnimation(animation);
	}
	public final void setIconId(int iconId)
	{
		this.iconId=iconId;
		invalidate();
	}
	@Override
	public void setPressed(boolean pressed)
	{
		// Invalidates so the pressed shrink in onDraw shows at once.
		super.setPressed(pressed);
		invalidate();
	}
	@Override
	public void setRotation(float rotation)
	{
		this.rotation=rotation;
		invalidate();
	}
}
