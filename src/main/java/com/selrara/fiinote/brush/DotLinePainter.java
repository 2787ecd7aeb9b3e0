/*
 * Paints a dotted brush mark that alternates by id: even ids get a round blue dot 12 dp wide, odd
 * ids a pale horizontal bar 20 dp long and 8 dp thick, centred on the given point.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.storage.AppSettings;

public final class DotLinePainter extends PointBasePainter{

	private Paint linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	protected DotLinePainter(){
		super(15);
		// Round caps make drawPoint produce a circle rather than a square, and they round off the
		// bar ends.
		this.linePaint.setStrokeCap(Paint.Cap.ROUND);
		this.linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public void applyColors(Context ctx,ColorPickerPrefs prefs){
		// The prefs are ignored, so this brush is always white at alpha 100 with size 0.
		this.colorIndex=-1;
		this.alpha=100;
		this.paintSize=0;
		this.color=Color.WHITE;
	}

	@Override
	public float getSpacing(DrawElement item) {
		return 31*AppSettings.density+1;
	}

	@Override
	protected float getMargin(DrawElement item) {
		// Half of 40 dp plus 12 dp gives 32 dp, which is 64 px at density 2.
		return 40*AppSettings.density/2f+12*AppSettings.density;
	}
	
	@Override
	protected void drawAt(Canvas canvas, int id, float x, float y) {
		if(id%2==0){
			linePaint.setStrokeWidth(12*AppSettings.density);
			linePaint.setColor(0xff78bbe6);
			canvas.drawPoint(x, y, linePaint);
		}else{
			linePaint.setStrokeWidth(8*AppSettings.density);
			linePaint.setColor(0xffbbded7);
			canvas.drawLine(x-20*AppSettings.density/2,y, x+20*AppSettings.density/2, y, linePaint);
		}
	}
}
