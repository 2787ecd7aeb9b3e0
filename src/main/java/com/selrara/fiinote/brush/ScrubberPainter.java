/*
 * Stamps a resource bitmap 20 dp wide at each point. By id it cycles between upright, tilted 30
 * degrees one way, and tilted 30 degrees the other way.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ScrubberPainter extends PointBasePainter{
	/**
	 * Shared by every instance. It is decoded once under lock in applyColors, and drawAt draws
	 * nothing until then.
	 */
	private static Bitmap scrubberBitmap;
	protected ScrubberPainter(){
		super(14);
	}
	
	@Override
	public void applyColors(Context ctx,ColorPickerPrefs prefs){
		synchronized(lock){
			if(scrubberBitmap==null){
				scrubberBitmap=BitmapFactory.decodeResource(ctx.getResources(),R.drawable.abc_scrubber_control_to_pressed_mtrl_000);
			}
		}
		this.colorIndex=-1;
		this.alpha=100;
		this.paintSize=0;
		// The prefs are ignored, so this brush is always white at alpha 100 with size 0.
		this.color=Color.WHITE;
	}

	@Override
	public float getSpacing(DrawElement item) {
		return 20*AppSettings.density;
	}

	@Override
	protected void drawAt(Canvas canvas, int id, float x, float y) {
		if(scrubberBitmap!=null){
			// Scales the bitmap's width to 20 dp. Any rotation is applied about (w/2,w/2) before
			// the scaling.
			float scale=AppSettings.density*20/scrubberBitmap.getWidth();
			if(id%3==0){
				matrix.setScale(scale, scale);
			}else if(id%3==1){
				matrix.setRotate(30, scrubberBitmap.getWidth()/2, scrubberBitmap.getWidth()/2);
				matrix.postScale(scale, scale);
			}else{
				matrix.setRotate(-30, scrubberBitmap.getWidth()/2, scrubberBitmap.getWidth()/2);
				matrix.postScale(scale, scale);
			}
			// Shifts the 20 dp square so its centre sits on (x,y).
			matrix.postTranslate(x-AppSettings.density*20/2, y-AppSettings.density*20/2);
			synchronized(lock){
				canvas.drawBitmap(scrubberBitmap, matrix, bitmapPaint);
			}
		}
	}
}
