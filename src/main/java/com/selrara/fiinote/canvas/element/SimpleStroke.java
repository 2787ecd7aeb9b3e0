/*
 * Stores a stroke with no stroke width of its own, its color, a timestamp and its points,
 * rendering through the simple renderer rather than the pen renderer. writeTo always writes width
 * 0 and flags 128 followed by the timestamp. readFrom also honours flags 256 and 512 by skipping 4
 * and 18 bytes. setStrokeWidth and setFlags do nothing.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public final class SimpleStroke extends CurveShape {
	
	public long timestamp;
	public SimpleStroke(int type, int color, float[] points, Path path) {
		super(type, color, 0, -1, points, true, path, false);
	}
	
	@Override
	public final void writeTo(DataWriter dw, float[] matrixValues) throws IOException {
		FileUtils.writeInt(dw, color);
		FileUtils.writeFloat(dw, 0f);
		// Flag 128 tells readFrom that a timestamp follows; flags 256 and 512 are never written
		// here.
		dw.writeCompactInt(1<<7);
		dw.writeLong(this.timestamp);
		writePoints(dw, points, pointCount);
	}

	@Override
	public final DrawElement copyElement(Context context, String srcCache,
			String dstCache) {
		SimpleStroke ret=new SimpleStroke(type, color, new float[pointCount],new Path(path));
		ret.pointCount=pointCount;
		ret.bounds=new RectF(bounds);
		ret.timestamp=this.timestamp;
		System.arraycopy(points, 0, ret.points, 0, pointCount);
		return ret;
	}

	@Override
	public final void readFrom(int verMajor, String srcCache,
			String dstCache, DataReader dr,
			int verMinor,
			boolean readMatrix,DrawContext context,float[] matrixVals,int language, Paint.FontMetricsInt fm) throws IOException {
		color = FileUtils.readInt(dr);
		// The stored width is read only to advance the stream and is then discarded.
		FileUtils.readFloat(dr);
        int flags=dr.readCompactInt();
        if(128==(flags&128))	
        	timestamp=dr.readLong();
        if(256==(flags&256)) {
    		dr.skip(4);
        }
        if(512==(flags&512)) 
        	dr.skip(18);
        
        this.points=readPoints(dr);
        // pointCount is taken as the whole length of the array readPoints returns.
        pointCount=points.length;
		invalidate();
	}

	@Override
	public final float[] getPoints() {
		// Returns the current array, possibly longer than pointCount, and keeps a trimmed copy as
		// the field.
		final float[] out=new float[pointCount];
		if(pointCount>0)System.arraycopy(points,0,out , 0, pointCount);
		final float[] temp=this.points;this.points=out;
		return temp;
	}

	@Override
	public final void invalidate() {
		ColorRegistry.ColorPickerBinder.simpleRenderer.updatePath(this);
	}

	@Override
	public final void setStrokeWidth(float strokeWidth) {
	}
	@Override
	public final void setFlags(int flags) {
	}

}
