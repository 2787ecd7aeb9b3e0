/*
 * Holds a freehand stroke as a color, a width and a point array, and keeps its drawable path in
 * step with the painter registered for its type. Reading fills those fields and calls invalidate
 * to rebuild the path. Writing packs the same fields into a buffer that is stored as a single
 * string.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.brush.PointBasePainter;
import com.selrara.fiinote.brush.ShapeBasePainter;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.CharArrayWriter;
import java.io.IOException;

/**
 * 由点组成
 * @see PointBasePainter
 */
public final class StrokeElement extends CurveShape {

	public StrokeElement(int type,int color,float width,float[]points,Path path) {
		super(type, color, width,0,points,true, path,false);
	}

	@Override
	public DrawElement copyElement(Context context,String noteDirPath,String attachDir) {
		// Copies the points into a new array sized to pointCount and copies the bounds; the path
		// is duplicated with new Path.
		StrokeElement se = new StrokeElement(this.type,this.color,this.strokeWidth,new float[this.pointCount],new Path(this.path));
		se.pointCount = this.pointCount;
		se.bounds = new RectF(this.bounds);
		System.arraycopy(this.points, 0, se.points, 0, pointCount);
		return se;
	}
	
	@Override
	public void readFrom(int fileVersion,String noteDirPath,String attachDir,DataReader dr,int fmt,boolean restore,DrawContext drawCtx,
			float[]tmpx2, int spacing,Paint.FontMetricsInt fm) throws IOException {
		dr.readInt();//all length
		this.color = FileUtils.readColor(dr);
		this.strokeWidth = FileUtils.readFloat(dr);
		// pointCount follows the length of the array just read, and invalidate must run after the
		// points are in place so the path matches them.
		this.points = this.readPoints(dr);
		this.pointCount = points.length;
		this.invalidate();
	}

	/**
	 * Returns the current array and keeps a trimmed copy of pointCount values, so the element no
	 * longer refers to the returned array. Example: a 100-slot array holding 40 values is
	 * returned, and the element now holds a 40-slot copy.
	 */
	@Override
	public float[] getPoints() {
		float[]copy  = new float[this.pointCount];
		if(this.pointCount>0)
			System.arraycopy(this.points, 0, copy, 0, pointCount);
		float[]old = points;
		points = copy;
		return old;
	}
	
	@Override
	public void writeTo(final DataWriter out,float[]tmpx2) throws IOException {
		// Color, width and points go to an in-memory buffer first and are then written out as a
		// single string; the initial capacity is only a size hint.
		CharArrayWriter caw = new CharArrayWriter(2+pointCount*2);
		DataWriter dw = new DataWriter(caw);
		try{
			FileUtils.writeColor(dw, this.color);
			FileUtils.writeFloat(dw, this.strokeWidth);
			this.writePoints(dw, this.points, this.pointCount);
			dw.close();
		}catch(IOException e){
		}
		out.writeString(caw.toString());
	}
	
	@Override
	public void invalidate(){
		// The painter for this type rebuilds the path; types mapped to neither PointBasePainter
		// nor ShapeBasePainter leave the path unchanged.
		ColorConstants cc = ColorRegistry.ColorPickerBinder.get(this.type);
		if(cc instanceof PointBasePainter)
			((PointBasePainter)cc).updatePath(this);
		else if(cc instanceof ShapeBasePainter){
			((ShapeBasePainter)cc).updatePath(this);
		}
	}
}
