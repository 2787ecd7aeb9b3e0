/*
 * Draws spinner shapes, each using one of four resource images. The image is rotated about its
 * centre by the given angle, scaled to the given width, and placed so its box is centred on (x,y).
 * The images are decoded once into a static array under lock.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class SpinnerPainter extends ShapeBasePainter{

	private static Bitmap []spinnerBitmaps;
	/**
	 * Holds one entry per bitmap, all set to 1, and getScales hands it to the base class.
	 */
	private static final float []spinnerScales=new float[]{1,1,1,1};
			
	public SpinnerPainter() {
		super(17);
	}
	
	@Override
	public void applyColors(Context ctx,ColorPickerPrefs prefs){
		synchronized(lock){
			if(spinnerBitmaps==null){
				spinnerBitmaps=new Bitmap[]{
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.s_01),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.s_02),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.s_03),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.s_04)
				};
			}
		}
		// Colour handling then follows the base painter.
		super.applyColors(ctx, prefs);	
	}
	
	@Override
	protected void drawShape(Canvas canvas, int id, float x, float y, float width,float height, float angle) {
		if(spinnerBitmaps!=null){
			// id indexes spinnerBitmaps directly, so it must be between 0 and 3.
			float scale=width/spinnerBitmaps[id].getWidth();
			// angle arrives in radians and is converted to degrees, then 180 degrees are added.
			matrix.setRotate(180+angle*180/3.14159f, spinnerBitmaps[id].getWidth()/2,spinnerBitmaps[id].getHeight()/2);
			matrix.postScale(scale,scale);
			matrix.postTranslate(x-width/2, y-height/2);
			synchronized(lock){
				canvas.drawBitmap(spinnerBitmaps[id], matrix, paint);
			}
		}
	}

	@Override
	protected float[] getScales() {
		return spinnerScales;
	}
	
	@Override
	protected float getAngleOffset() {
		return 0;
	}
	

	@Override
	public float getSpacing(DrawElement item) {
		return 22*AppSettings.density;
	}
}
