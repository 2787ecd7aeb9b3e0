/*
 * Holds a pen stroke as a flat float array of (x, y, width) triples together with a Path, and
 * keeps points, path and bounds in step whenever the stroke is moved, mirrored or transformed.
 * readFrom decodes color, stroke width and a flags value carrying style and the closed bit, then
 * the points through readPoints2, and finally calls invalidate so the pen renderer rebuilds the
 * path. writeTo writes the same fields in the same order. Only the first pointCount floats are
 * meaningful, because addPoint can leave spare capacity at the end of the array.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public class PenStroke extends CurveShape {
	
	/**
	 * Low five bits of the stored flags value, so always 0..31 after readFrom.
	 */
	public short style;
	/**
	 * Stored as bit 64 of the flags value.
	 */
	public boolean closed;
	/**
	 * Starts at Float.MAX_VALUE so the first compared width replaces it; readPoints2 and addPoint
	 * keep it at the smallest per-point width.
	 */
	public transient float minWidth=Float.MAX_VALUE;
	
	public PenStroke(int type, int color, float strokeWidth, float[] points,
			Path path) {
		super(type, color, strokeWidth, -1, points, true, path, true);
	}
	
    protected final void readPoints2(DataReader dr) throws IOException {
		
		int count=dr.readCompactInt();
		// count is a number of triples; the bound keeps 3*count from overflowing int (anything
		// above 715827882 would wrap).
		if(count<0||count>Integer.MAX_VALUE/3)throw new IOException("Invalid point count: "+count);
		int total=3*count;
		// Starts at no more than 3000 floats and grows by doubling as triples are actually read,
		// so a large count allocates only for data present.
		float[] pp=new float[Math.min(total,3000)];
		
		float minWidth=Float.MAX_VALUE;
		for(int i=0;i<total;i+=3){
			// Doubling is capped at total and done in long, so the array ends exactly 3*count
			// long: total 9000 goes 3000, 6000, 9000.
			if(i+3>pp.length){
				float[] np=new float[(int)Math.min(total,(long)pp.length*2)];
				System.arraycopy(pp,0,np,0,i);
				pp=np;
			}
			// Inverse of writePoints2: stored 75500 gives 75500/5 - 15000 = 100, then 100 *
			// density pixels.
			pp[i]=((float)dr.readInt()/5-15000)*AppSettings.density;
			pp[i+1]=((float)dr.readInt()/5-15000)*AppSettings.density;
			pp[i+2]=dr.readCompactInt();
			if(pp[i+2]<minWidth)minWidth=pp[i+2];
		}
		this.minWidth=minWidth;
		points=pp;
	}
    
    // coordinates are stored as (value + 15000) * 5, clamped to the writer's maximum
    protected static void writePoints2(final DataWriter dw,final float[] p,final int pc) throws IOException {
		// pc must be a multiple of 3; the count written is triples, not floats.
		dw.writeCompactInt(pc/3);
		for(int i=0;i<pc;i+=3) {
			if((p[i]/AppSettings.density>=DataWriter.maxValue/5f-15000))dw.writeInt(DataWriter.maxValue);
			else dw.writeInt((int)(5*(p[i]/AppSettings.density+15000)));
			if((p[i+1]/AppSettings.density>=DataWriter.maxValue/5f-15000))dw.writeInt(DataWriter.maxValue);
			else dw.writeInt((int)(5*(p[i+1]/AppSettings.density+15000)));
			// Widths are cast to int, so fractional widths are truncated when saved.
			dw.writeCompactInt((int)(p[i+2]));
		}
		
	}

	@Override
	public void writeTo(DataWriter dw,float[] matrixValues) throws IOException {
		FileUtils.writeInt(dw, color);
		FileUtils.writeFloat(dw, strokeWidth);
		// Style 3 with closed set writes 3|64 = 67; bit 128 is never written, so readFrom's 4-byte
		// skip never triggers for this output.
		dw.writeCompactInt(closed? style&31|64:style&31);
		writePoints2(dw, points, pointCount);
	}

	@Override
	public DrawElement copyElement(Context context, String srcCache,
			String dstCache) {
		// The new array is sized to pointCount, so the copy drops any spare capacity.
		PenStroke ret=new PenStroke(type, color, strokeWidth, new float[pointCount],new Path(path));
		ret.pointCount=pointCount;
		ret.bounds=new RectF(bounds);
		ret.style=style;
		ret.closed=closed;
		ret.minWidth=minWidth;
		System.arraycopy(points, 0, ret.points, 0, pointCount);
		return ret;
	}

	@Override
	public final void applyMatrix(final boolean flipX,
			float cX, float cY,Matrix tempMatrix) {
		float ys,xs;
		// flipX mirrors left-right (x scaled by -1); otherwise the stroke mirrors top-bottom.
		if(flipX) {
			ys=1f;
			xs=-1f;
		}else {
			ys=-1f;
			xs=1f;
		}
		// Inverted extremes let the first point set all four edges; with no points they stay
		// inverted before padding.
		bounds.left=Float.MAX_VALUE;
		bounds.top=Float.MAX_VALUE;
		bounds.right=-Float.MAX_VALUE;
		bounds.bottom=-Float.MAX_VALUE;
		for(int i=0;i<pointCount;i+=3) {
			this.points[i]=(points[i]-cX)*xs+cX;
			this.points[i+1]=(points[i+1]-cY)*ys+cY;
			if(this.points[i]>bounds.right)bounds.right=this.points[i];
			if(this.points[i+1]>bounds.bottom)bounds.bottom=this.points[i+1];
			if(this.points[i]<bounds.left)bounds.left=this.points[i];
			if(this.points[i+1]<bounds.top)bounds.top=this.points[i+1];
		}
		// Bounds are widened on every side by the padding ColorItem.strokePadding returns for this
		// stroke.
		float delta=ColorItem.strokePadding(this);
		bounds.left-=delta;
		bounds.top-=delta;
		bounds.right+=delta;
		bounds.bottom+=delta;
		
		// The path is mirrored with the same scale about (cX, cY), so it matches the points
		// without a rebuild.
		tempMatrix.setScale(xs,ys, cX, cY);
		path.transform(tempMatrix);
	}

	@Override
	public void readFrom(int verMajor,
			String srcCache,
			String dstCache, DataReader dr,
			int verMinor,
			boolean readMatrix,DrawContext context,float[] matrixVals, int language, Paint.FontMetricsInt fm) throws IOException {
		color = FileUtils.readInt(dr);
		strokeWidth = FileUtils.readFloat(dr);
		int flags=dr.readCompactInt();
        style = (short) (flags&0x1F);
        closed=(flags&64)==64;
        int drawSize=0;
        // Bit 128 marks four extra bytes that are skipped unread.
        if(128==(flags&128)) {
        	drawSize=4;
    		dr.skip(drawSize);
        }
		
        readPoints2(dr);
        // Valid because readPoints2 leaves the array exactly 3*count long.
        pointCount=points.length;
        
        invalidate();
	}

	@Override
	public final float[] getPoints() {
		// The caller gets the current array, which may be longer than pointCount, and the field is
		// replaced by a trimmed copy, so later edits here do not touch the returned array.
		final float[] out=new float[pointCount];
		if(pointCount>0)System.arraycopy(points,0,out , 0, pointCount);
		final float[] temp=this.points;this.points=out;
		return temp;
	}
	@Override
	public final void transformBy(float scale, float angle, float x, float y,
			float cX, float cY, Matrix tempMatrix) {
		bounds.left=Float.MAX_VALUE;
		bounds.top=Float.MAX_VALUE;
		bounds.right=-Float.MAX_VALUE;
		bounds.bottom=-Float.MAX_VALUE;
		float radians=(float) (angle*Math.PI/180);
		for(int i=0;i<pointCount;i+=3) {
			// Scale, then rotate, then translate, in the same order as the matrix below: (cX+10,
			// cY) with scale 2 and 90 degrees becomes (cX+20, cY) and then (cX, cY+20).
			points[i]=(points[i]-cX)*scale+cX;
			points[i+1]=(points[i+1]-cY)*scale+cY;
			float xp=points[i],yp=points[i+1];
			points[i]=(float) (cX+(xp-cX)*Math.cos(radians)-(yp-cY)*Math.sin(radians));
			points[i+1]=(float) ((xp-cX)*Math.sin(radians)+(cY+(yp-cY)*Math.cos(radians)));
			points[i]+=x;
			points[i+1]+=y;
			if(points[i]>bounds.right)bounds.right=(points[i]);
			if(points[i+1]>bounds.bottom)bounds.bottom=(points[i+1]);
			if(points[i]<bounds.left)bounds.left=(points[i]);
			if(points[i+1]<bounds.top)bounds.top=(points[i+1]);
		}
		float delta=ColorItem.strokePadding(this);
		bounds.left-=delta;
		bounds.top-=delta;
		bounds.right+=delta;
		bounds.bottom+=delta;
		// The stroke width scales with the geometry; the path is transformed directly instead of
		// being rebuilt through invalidate.
		strokeWidth=scale*strokeWidth;
		
		tempMatrix.setScale(scale,scale,cX,cY);
		tempMatrix.postRotate(angle, cX, cY);
		tempMatrix.postTranslate(x, y);
		path.transform(tempMatrix);
	}

	@Override
	public void invalidate() {
		ColorRegistry.ColorPickerBinder.pen.updatePath(this);
	}

	@Override
	public final void setStrokeWidth(float strokeWidth) {
		// The path is rebuilt only when the width actually changes.
		if (this.strokeWidth != strokeWidth) {
			this.strokeWidth = strokeWidth;
			invalidate();
		}
	}

	@Override
	public final void moveBy(final float x,final float y) {
		for (int i = 0; i < pointCount; i+=3) {
			points[i] += x;
			points[i + 1] += y;
		}
		path.offset(x, y);
		bounds.offset(x, y);
	}
	@Override
	public final void setFlags(int flags) {
	
	}

	public final void addPoint(float x,float y,float w) {
		// Grows by 300 floats, room for 100 more points; pointCount always advances by 3.
		if (pointCount+3 > points.length) {
			float[] newPoints = new float[points.length + 300];
			System.arraycopy(points, 0, newPoints, 0, pointCount);
			points = newPoints;
		}
		points[pointCount++] = x;
		points[pointCount++] = y;
		points[pointCount++] = w;
		if(w<minWidth)minWidth=w;
	}
}
