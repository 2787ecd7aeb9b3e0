/*
 * Draws sticker shapes from five resource images. Each image is rotated about its centre by the
 * shape's angle, scaled to the shape's width, and centred on (x,y). The images are decoded once
 * into a shared array under lock, and then colour handling falls through to the base painter.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.wallet.univer.R;

public final class StickerPainter extends ShapeBasePainter{

	private static Bitmap []stickerBitmaps;
	/**
	 * Holds one size factor per sticker, in the same order as stickerBitmaps, and getScales
	 * returns it. For example, 54/32 gives 1.6875 and 64/64 gives 1.
	 */
	private static final float []stickerScales=new float[]{
		(float)70f/64f,
		(float)54f/32f,
		(float)81f/72f,
		(float)74f/64f,
		(float)64f/64f};
	
	public StickerPainter() {
		super(18);
	}

	@Override
	public void applyColors(Context ctx,ColorPickerPrefs prefs){
		synchronized(lock){
			if(stickerBitmaps==null){
				stickerBitmaps=new Bitmap[]{
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.v_01),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.v_02),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.v_03),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.v_04),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.v_05)
				};
			}
		}
		super.applyColors(ctx, prefs);	
	}
	
	@Override
	protected void drawShape(Canvas canvas, int id, float x, float y, float width,float height, float angle) {
		if(stickerBitmaps!=null){
			// id indexes stickerBitmaps directly, so it must be between 0 and 4. angle arrives in
			// radians and has 180 degrees added after conversion.
			float scale=width/stickerBitmaps[id].getWidth();
			matrix.setRotate(180+angle*180/3.14159f, stickerBitmaps[id].getWidth()/2,stickerBitmaps[id].getHeight()/2);
			matrix.postScale(scale,scale);
			matrix.postTranslate(x-width/2, y-height/2);
			synchronized(lock){
				canvas.drawBitmap(stickerBitmaps[id], matrix, paint);
			}
		}
	}

	@Override
	protected float[] getScales() {
		return stickerScales;
	}
	
	@Override
	protected float getAngleOffset() {
		return 0;
	}
	
}
