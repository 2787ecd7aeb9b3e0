/*
 * Places a text box through a Matrix rather than through coordinates: width and height describe a
 * local rectangle in pixels, and updateBounds maps it through the matrix to produce bounds and
 * path. moveBy, transformBy and applyMatrix post-concatenate onto the matrix. getLayout caches a
 * text layout keyed by scale and width, and clearLayout or resetScale zero that key so the next
 * call builds a new layout. readFrom and writeTo convert sizes between density-independent units
 * and pixels.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.text.SpannedTextCodec;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public final class TextBox2 extends DrawElement {

	public int width, height;
	/**
	 * mLastScale and mLastWrap form the key of the cached layout; zeroing them forces a rebuild
	 * for any nonzero scale.
	 */
	private transient float mLastScale;
	private transient int mLastWrap;
	public boolean flipped, bordered;
	private transient Layout layout;
	public Path path = new Path();
	public FiiSpannableStringBuilder text;
	
	private void updatePath(){
		// init path
		path.rewind();
		// A flipped box extends left of its origin, from -width to 0.
		if(flipped)path.addRect(-width, 0, 0, height, Path.Direction.CCW);
		else path.addRect(0, 0, width, height, Path.Direction.CCW);
		// The rectangle is built in local space and then mapped into canvas space.
		path.transform(matrix);
	}
	
	public TextBox2(final Path path) {
		super(40);
		this.path = path == null ? new Path() : path;
	}
	
	public final void clearLayout(){
		layout=null;
		mLastScale=0;
		mLastWrap=0;
		if(text!=null)text.compact();
	}
	
	public final void resetScale(){
		mLastScale=0;
	}

	@Override
	public final void copyFrom(DrawElement source) {
		// Swaps state instead of copying it, so the source ends up holding this box's previous
		// path, text, sizes, matrix and bounds.
		final TextBox2 tb = (TextBox2) source;
		// swap path
		Path temp = path;
		path = tb.path;
		tb.path = temp;
		// swap text
		FiiSpannableStringBuilder temp1 = text;
		text=tb.text;
		tb.text=temp1;
		// swap width
		int temp2 = width;
		width = tb.width;
		tb.width = temp2;
		// swap height
		temp2 = height;
		height = tb.height;
		tb.height = temp2;
		// swap flipped
		boolean temp4 = flipped;
		flipped = tb.flipped;
		tb.flipped = temp4;
		// swap bordered
		temp4 = bordered;
		bordered = tb.bordered;
		tb.bordered = temp4;
		// swap matrix and bounds
		Matrix temp5 = matrix;
		matrix = tb.matrix;
		tb.matrix = temp5;
		RectF temp3 = bounds;
		bounds = tb.bounds;
		tb.bounds = temp3;
	}
	public final void updateBounds(){
		// Zero width gives empty bounds, and the path is left unchanged.
		if(width==0) bounds.setEmpty();
		else {
			bounds.left=flipped?-width:0;
			bounds.top=0;
			bounds.right=flipped?0:width;
			bounds.bottom=height;
			// mapRect yields the axis-aligned box around the transformed rectangle, so a rotated
			// box gets larger bounds.
			matrix.mapRect(bounds);
			updatePath();
		}
	}
	@Override
	public final void readFrom(int verMajor, String srcCache, String dstCache,
			DataReader dr, int verMinor, boolean readMatrix,
			DrawContext context, float[] matrixVals, int language,
			Paint.FontMetricsInt fm) throws IOException {
		// Stored sizes are density-independent; they are multiplied by density and rounded to
		// whole pixels.
		width=(int) Math.round(dr.readCompactInt()*AppSettings.density);
		height=(int) Math.round(dr.readCompactInt()*AppSettings.density);
		int flags=dr.readCompactInt();
		flipped = (flags&1)==1;
		bordered = (flags&4)==4;
		int align;
        // Bit 8 takes priority over 16, and 16 over 32 (flags 24 gives 2); when any is set, an int
        // and a float follow and are discarded.
        align = (flags&8)==8?2:(flags&16)==16?3:(flags&32)==32?1:0;
        if(align != 0) {
        	FileUtils.readInt(dr);
    		FileUtils.readFloat(dr);
        }
        
		// Without bit 2 no matrix is read and the current matrix is kept.
		if((flags&2)==2)	readMatrix(verMajor, dr, matrix, matrixVals);
    	text = SpannedTextCodec.readSpannedTextFromStream(srcCache,
        		dstCache, dr, verMinor, readMatrix,
        		context, language, fm,null);
		// Bounds and path are rebuilt from the new size and matrix.
		updateBounds();
	}
	@Override
	public final float[] getPoints() {
		return null;
	}

	@Override
	public final void writeTo(DataWriter dw, float[] matrixValues) throws IOException {
		// Sizes are stored density-independent and rounded to the nearest unit.
		dw.writeCompactInt((int)Math.round(width/AppSettings.density));
		dw.writeCompactInt((int)Math.round(height/AppSettings.density));
		int flags = flipped?1:0;
		if (bordered)flags|=4;
		// The matrix is written only when it is not the identity; alignment bits are never
		// written.
		if (!matrix.isIdentity())flags|=2;
		dw.writeCompactInt(flags);
		if(2==(flags&2))writeMatrix(dw, matrix,matrixValues);
		SpannedTextCodec.writeSpannedTextWithSize(dw, text, false);
	}

	@Override
	public final void applyMatrix(boolean flipX, float cx, float cy, Matrix deltaMatrix) {
		// Mirrors about (cx, cy) by post-scaling the matrix by -1 on one axis.
		if(flipX)matrix.postScale(-1, 1,cx,cy);
		else matrix.postScale(1, -1,cx,cy);
	}

	@Override
	public final DrawElement copyElement(
			Context context,
			String srcCache, String dstCache) {
		TextBox2 temp =new TextBox2(new Path(path));
		// The text is copied over its full range through SpanUtils.extractRange, together with
		// both cache paths.
		temp.text=text == null ? null:(SpanUtils.extractRange(text,0,text.length() ,
				srcCache,
				dstCache,0));
		temp.width = width;
		temp.height = height;
		temp.flipped = flipped;
		temp.bordered = bordered;
		temp.matrix.set(matrix);
		temp.bounds = new RectF(bounds);
		return temp;
	}

	public final Layout getLayout(final float scale,final boolean autoSizeText,final int align,final TextPaint tp) {
		// The cache key is only scale and width, so a different align, autoSizeText or paint still
		// returns the old layout.
		if (mLastScale == scale && mLastWrap == width)return layout;
		tp.linkColor=AppSettings.get((Context) null).linkColor;
		mLastScale = scale;
		mLastWrap = width;
		// 22 units times density times scale: density 2 and scale 1.5 give 66 pixels.
		tp.setTextSize(22f * AppSettings.density * scale);
		tp.setColor(ThemePaints.defaultColor);
		// Text without a line height gets the default one before layout.
		if(text.getLineHeight()==null)text.setLineHeight(TextConstants.defaultLineHeight);
		// Wrap width is rounded to pixels: width 300 at scale 1.5 gives (int)(450 + 0.5) = 450.
		layout = MyStaticLayout.newStaticLayout(text,
				tp,
				(int) (mLastWrap * scale + 0.5f),
				Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[align], 0f, true,autoSizeText);
		return layout;
	}

	@Override
	public final void moveBy(float x, float y) {
		// A translation shifts the axis-aligned bounds by exactly (x, y), so offsetting them is
		// enough.
		matrix.postTranslate(x, y);
		bounds.offset(x, y);
		updatePath();
	}

	@Override
	public final void transformBy(float scale, float angle, float x, float y,
			float cX, float cY, Matrix tempMatrix) {
		// Scale, rotate, then translate about (cX, cY), matching PenStroke; updateBounds then
		// recomputes bounds and path.
		matrix.postScale(scale, scale,cX,cY);
		matrix.postRotate(angle, cX, cY);
		matrix.postTranslate(x, y);
		updateBounds();
	}
}
