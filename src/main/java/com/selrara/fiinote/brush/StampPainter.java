/*
 * Stamps one of four resource images at each point. The image is chosen by id modulo 4, drawn 18
 * dp wide and centred on the point. The images are decoded once into a shared array under lock,
 * and drawAt does nothing until then.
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

public final class StampPainter extends PointBasePainter{
	private static Bitmap []stampBitmaps;
	protected StampPainter(){
		super(13);
	}
	
	@Override
	public void applyColors(Context ctx,ColorPickerPrefs prefs){
		synchronized(lock){
			if(stampBitmaps==null){
				stampBitmaps=new Bitmap[]{
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.sg_b),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.sg_c),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.sg_h),
					BitmapFactory.decodeResource(ctx.getResources(),R.drawable.sg_s)
				};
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
		return 18*AppSettings.density;
	}

	@Override
	protected void drawAt(Canvas canvas, int id, float x, float y) {
		if(stampBitmaps!=null){
			// The scale comes from the first image's width and is used for whichever image id
			// selects.
			float scale=AppSettings.density*18/stampBitmaps[0].getWidth();
			matrix.setScale(scale, scale);
			matrix.postTranslate(x-AppSettings.density*18/2, y-AppSettings.density*18/2);
			synchronized(lock){
				canvas.drawBitmap(stampBitmaps[id%4], matrix, bitmapPaint);
			}
		}
	}
}
