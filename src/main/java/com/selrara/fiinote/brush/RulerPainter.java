/*
 * Draws ruler marks. Each mark is a thin stroked line with a filled triangle below it, rotated by
 * the given angle and tinted according to id.
 */
package com.selrara.fiinote.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.storage.AppSettings;

public final class RulerPainter extends ShapeBasePainter{

	/**
	 * id indexes this array directly, so it must be below 6, which is also the length of
	 * rulerWeights.
	 */
	private static final int []rulerColors=new int[]{0xffb0b16f, 0xffdd9474,0xff25af9f , 0xffb55932, 0xff546b7b, 0xff00a8b3};
	private static final float []rulerWeights=new float[]{1,1,1,1,1,1};
	/**
	 * The path is created on the first draw and rewound for each shape, so no Path is allocated
	 * per mark.
	 */
	private Path rulerPath=null;
	
	public RulerPainter() {
		super(16);
	}
	
	
	@Override
	protected void drawShape(Canvas canvas, int id, float x, float y, float width,float height, float angle) {
		if(rulerPath==null){
			rulerPath=new Path();
		}
		canvas.save();
		// Places (x,y) at the centre of the width×height box. The rotation pivot uses width/2 on
		// both axes.
		canvas.translate(x-width/2, y-height/2);
		// angle arrives in radians and is converted to degrees, then 180 degrees are added.
		canvas.rotate(180+angle*180/3.14159f, width/2, width/2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff718852);
		// The stroke is never thinner than one pixel.
		paint.setStrokeWidth(Math.max(0.3f*AppSettings.density,1));
		rulerPath.rewind();
		rulerPath.moveTo(0,AppSettings.density);
		rulerPath.lineTo(width,AppSettings.density);
		canvas.drawPath(rulerPath, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(rulerColors[id]);
		rulerPath.rewind();
		rulerPath.moveTo(AppSettings.density,AppSettings.density*3);
		rulerPath.lineTo(width-AppSettings.density,AppSettings.density*3);
		// The apex lies (width-2 dp)/1.1547 below the base, so a 100 px base gives a height of
		// about 86.6 px.
		rulerPath.lineTo(width/2,AppSettings.density*3+(width-AppSettings.density-AppSettings.density)/1.1547f);
		rulerPath.lineTo(AppSettings.density,AppSettings.density*3);
		canvas.drawPath(rulerPath, paint);
		canvas.restore();
	}

	@Override
	protected float[] getScales() {
		return rulerWeights;
	}

	@Override
	protected float getAngleOffset() {
		return 0;
	}
	
	@Override
	public float getSpacing(DrawElement item) {
		return 16*AppSettings.density;
	}

}
