/*
 * Draws media elements, meaning pictures and video thumbnails, inside the rectangle given by their
 * two corner points. draw combines the canvas matrix with the element's own matrix and skips the
 * picture when the rectangle is too small on screen. Otherwise it loads a bitmap through the
 * shared BitmapCache loader and fits it into the rectangle, keeping the aspect ratio and handling
 * rotation. When no bitmap is available it falls back to a fill or a shadow, or to centred text.
 * The matrix, matrixValues and bounds fields are scratch state reused on every call.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;

public final class ImageItemPainter extends BasePainter {
	private final TextPaint textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final float[]matrixValues=new float[9];
	private final Paint.FontMetrics fontMetrics=new Paint.FontMetrics();
	private Matrix matrix=new Matrix();
	private RectF bounds=new RectF();
	
	public ImageItemPainter() {
		super(9);
		textPaint.setTextAlign(Paint.Align.CENTER);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		this.overlayPaint.setStyle(Paint.Style.FILL);
		// A half-transparent grey that drawSelected lays over the picture.
		this.overlayPaint.setColor(0x80808080);
		this.colorIndex=-1;
		this.paintSize=-1;
		this.fill=false;
	}
	
	/**
	 * Any non-jpg path is first turned into its .jpg sibling. Returns null when neither that path
	 * nor the same name under the note's attachment folder exists.
	 */
	public static File resolveImageFile(String noteDir,String noteName,String path){
		if(!path.endsWith(".jpg")){
			String ext=FileUtils.getExtension(path);
			path=path.substring(0,path.length()-ext.length())+".jpg";
		}
		File file = FileUtils.getFile(path);
		if(!file.exists())file=new File(NoteDocument.buildAttachDir(noteDir, noteName)+path);
		if(!file.exists())return null;
		return file;
	}
	
	/**
	 * Samples only five pixels, the four corners and the centre, and returns true if any of them
	 * has an alpha below 255. The bitmap must be at least 1×1.
	 */
	public static boolean hasTransparentEdge(Bitmap bitmap){
		return (255!=((bitmap.getPixel(0, 0)  >> 24) & 0xff))
				||(255!=((bitmap.getPixel(bitmap.getWidth()-1, 0)  >> 24) & 0xff))
				||(255!=((bitmap.getPixel(0, bitmap.getHeight()-1)  >> 24) & 0xff))
				||(255!=((bitmap.getPixel(bitmap.getWidth()-1,bitmap.getHeight()-1)  >> 24) & 0xff))
				||(255!=((bitmap.getPixel((bitmap.getWidth()-1)/2, (bitmap.getHeight()-1)/2)  >> 24) & 0xff));
	}
	
	@Override
	public DrawElement createElement(int pathId, float[] pathData, float scrollY) {
		// Keeps the low 24 bits of pathId as RGB and shifts this painter's alpha into the top
		// byte, so an alpha of 100 gives a top byte of 0x64.
		return new MediaElement(type, (pathId&0xffffff)|alpha<<24, pathData,null);
	}

	@Override
	public void drawOutline(Context context, ColorRegistry dc, Canvas canvas,
			DrawElement item, Path orderPath,float scrollY) {
		MediaElement seg=(MediaElement)item;
		strokePaint.setStrokeWidth(computeStrokeWidth(scrollY));	
		canvas.drawPath(seg.path, strokePaint);
	}

	@Override
	public void drawSelected(Context context, ColorRegistry dc, Canvas canvas,
			DrawElement item, Path orderPath, float scrollY, String docNoteDir,String docNoteName, boolean thumbnail, int controlPointId) {
		// Draws the element as usual with exportPng false, then covers its path with the grey
		// overlay.
		draw(context, dc, canvas, item, orderPath, scrollY, docNoteDir, docNoteName, thumbnail, controlPointId,false);
		canvas.drawPath(((MediaElement)item).path, overlayPaint);
	}

	@Override
	public void draw(Context context, ColorRegistry dc, Canvas canvas,
			DrawElement item,Path orderPath,float ratio, String docNoteDir,String docNoteName,boolean thumbnail,int alpha,boolean exportPng) {
		MediaElement img=(MediaElement)item;
		// Any element that is not a two-corner rectangle gets a fill in its own colour and nothing
		// more.
		if(img.pointCount!=4){
			fillPaint.setColor(img.color);
			canvas.drawPath(img.path,fillPaint);
			return;
		}
		
		float x1=img.points[0];
		float y1=img.points[1];
		float x2=img.points[2];
		float y2=img.points[3];
		// The corners may come in either order, so min and max give a normalised box.
		final float left=x1>x2?x2:x1;
		final float top=y1>y2?y2:y1;
		final float right=x1>x2?x1:x2;
		final float bottom=y1>y2?y1:y2;
		
		canvas.getMatrix(matrix);
		matrix.preConcat(img.matrix);
		this.matrix.getValues(matrixValues);
		// This is the length of the matrix's first column, the horizontal scale including any
		// rotation. Screen sizes below are divided by it to convert them into element units.
		float scale=(float) Math.sqrt(matrixValues[0]*matrixValues[0]+matrixValues[3]*matrixValues[3]);
		// The limit is an on-screen area of 256 dp², about 16×16 dp. At density 2 and scale 1 the
		// limit is 1024, so a 30×30 box (area 900) takes this branch.
		if(((right-left)*(bottom-top))<(1f*256f*AppSettings.density*AppSettings.density/scale/scale)){
			// too small on screen: only the shadowed frame is drawn
			if(!(context instanceof FiiNote)||(((FiiNote)context).editMode!=3&&((FiiNote)context).editMode!=5&&!exportPng&&!((FiiNote)context).locked)){
				applyShadow(img);
				canvas.drawPath(img.path, shadowPaint);
			}
			return;
		}
		// One screen dp of inset around the picture, expressed in element units.
		float padding=1f*AppSettings.density/scale;
		
		if(img.path2!=null&&img.pathWidth!=0&&img.pathHeight!=0){
			boolean video=false;
			String path=MediaElement.extractPath(img.path2);
			// When a file's extension has a MIME type starting with "video", the .jpg beside it is
			// drawn instead. video stays false whenever context is not a FiiNote, which keeps the
			// cast on the play-button line valid.
			if(!path.endsWith(".jpg")&&context instanceof FiiNote){
				String ext=FileUtils.getExtension(path);
				String type=((FiiNote)context).mimeResolver.getMimeType(ext);
				if(type!=null&&type.startsWith("video")){
					video=true;
					path=path.substring(0,path.length()-ext.length())+".jpg";
				}
			}
			
			// The fast path draws only the fill or the shadow and never loads a bitmap.
			if(AppSettings.fastPath){
				if(context instanceof FiiNote&&(((FiiNote)context).editMode==3||((FiiNote)context).editMode==5||exportPng||((FiiNote)context).locked)){
					fillPaint.setColor(img.color);
					canvas.drawPath(img.path,fillPaint);	
				}else if(((img.color >> 24) & 0xFF)>BasePainter.threshold){
					applyShadow(img);
					canvas.drawPath(img.path, shadowPaint);
				}
				// Each branch saves once before installing the combined matrix. This balances the
				// single restore that follows the play button.
				canvas.save();
				canvas.setMatrix(this.matrix);
			}else{
				File file=null;
				// File lookup and loading happen while holding the loader's lock. The longer
				// screen side is passed as the size bound for the load.
				synchronized(BitmapCache.loader){
					file=FileUtils.getFile(path);
					if(!file.exists())file=new File(NoteDocument.buildAttachDir(docNoteDir, docNoteName)+path);
					CachedBitmap pic=null;
					if(file.exists()){
						DisplayMetrics dm=context.getResources().getDisplayMetrics();
						pic=BitmapCache.loader.load(file.getAbsolutePath(),Math.max(dm.widthPixels, dm.heightPixels), AppSettings.memoryLimit(Integer.MAX_VALUE),docNoteName, MediaElement.extractPath(img.path2));
						// If the original file yields no bitmap, the .jpg sibling is tried once.
						if(pic==null&&!path.endsWith(".jpg")){
							String ext=FileUtils.getExtension(path);
							path=path.substring(0,path.length()-ext.length())+".jpg";
							file=FileUtils.getFile(path);
							if(!file.exists())file=new File(NoteDocument.buildAttachDir(docNoteDir, docNoteName)+path);
							if(file.exists()){
								pic=BitmapCache.loader.load(file.getAbsolutePath(),Math.max(dm.widthPixels, dm.heightPixels), AppSettings.memoryLimit(Integer.MAX_VALUE),docNoteName, MediaElement.extractPath(img.path2));
							}
						}
					}
					if(pic==null){
						if(context instanceof FiiNote&&(((FiiNote)context).editMode==3||((FiiNote)context).editMode==5||exportPng||((FiiNote)context).locked)){
							fillPaint.setColor(img.color);
							canvas.drawPath(img.path,fillPaint);	
						}else if(((img.color >> 24) & 0xFF)>BasePainter.threshold){
							applyShadow(img);
							canvas.drawPath(img.path, shadowPaint);
						}
						canvas.save();
						canvas.setMatrix(this.matrix);
					}else{
						// No rectangular shadow is drawn under a picture whose sampled pixels are
						// not all opaque, so transparent images show no box behind them.
						if((!(context instanceof FiiNote)||(((FiiNote)context).editMode!=3&&((FiiNote)context).editMode!=5&&!exportPng&&!((FiiNote)context).locked))&&((img.color >> 24) & 0xFF)>BasePainter.threshold&&!ImageItemPainter.hasTransparentEdge(pic.bitmap)){
							applyShadow(img);
							canvas.drawPath(img.path, shadowPaint);
						}
						canvas.save();
						canvas.setMatrix(this.matrix);
						
						// This extra save lets the fitting transforms below be undone before the
						// play icon is drawn in box coordinates.
						if(video){
							canvas.save();
						}
						// A 90 or 270 degree rotation swaps the picture's width and height for
						// fitting.
						final float width=(img.rotation==0||img.rotation==180)?img.pathWidth:img.pathHeight;
						final float height=(img.rotation==0||img.rotation==180)?img.pathHeight:img.pathWidth;
						float pws=((right-left)-padding-padding)/width;
						float phs=((bottom-top)-padding-padding)/height;
						// The smaller factor makes the picture fit, and the other axis is centred.
						// For a 200×100 box with padding 1 and a 400×100 image, pws is
						// 198/400=0.495 and phs is 98/100=0.98. The image is therefore scaled by
						// 0.495 and centred vertically.
						if(pws>phs){
							canvas.translate((right+left-width*phs)/2, top+padding);
							canvas.scale(phs, phs);
						}else{
							canvas.translate(left+padding,(bottom+top-height*pws)/2);
							canvas.scale(pws, pws);
						}
						if(img.rotation==90||img.rotation==270){
							// Moves the quarter-turned picture back to the origin. A 400×100
							// picture rotated 90 degrees about (200,50) spans x 150..250 and y
							// -150..250. An offset of -150 shifts it to x 0..100 and y 0..400.
							float offset=(img.pathHeight-img.pathWidth)/2f;
							canvas.translate(offset, -offset);
						}
						if(img.rotation!=0){
							canvas.rotate(img.rotation, img.pathWidth/2f,img.pathHeight/2f);
						}
						// The cache entry's own scale factor is applied before the bitmap is drawn
						// at the origin.
						canvas.scale(pic.scale, pic.scale);
						canvas.drawBitmap(pic.bitmap, 0,0,ThemePaints.maskPaint);
						
						if(video){
							canvas.restore();
						}
					}
				}
			}
			// The play icon is 51 dp wide on screen and centred in the box. It is hidden during
			// export and in edit modes 3, 4 and 5.
			if(video&&!exportPng&&((FiiNote)context).editMode!=4&&((FiiNote)context).editMode!=3&&((FiiNote)context).editMode!=5){
				Drawable button=context.getResources().getDrawable(R.drawable.ic_play);
				float cx=(left+right)/2;
				float cy=(top+bottom)/2;
				button.setBounds((int)(cx-51*AppSettings.density/2/scale), (int)(cy-51*AppSettings.density/2/scale), (int)(cx+51*AppSettings.density/2/scale), (int)(cy+51*AppSettings.density/2/scale));
				button.draw(canvas);
			}
			canvas.restore();
		}else{
			// With no media path, or with a zero size, the element gets a fill or shadow followed
			// by a caption.
			if(context instanceof FiiNote&&(((FiiNote)context).editMode==3||((FiiNote)context).editMode==5||exportPng||((FiiNote)context).locked)){
				fillPaint.setColor(img.color);
				canvas.drawPath(img.path,fillPaint);	
			}else if(((img.color >> 24) & 0xFF)>BasePainter.threshold){
				applyShadow(img);
				canvas.drawPath(img.path, shadowPaint);
			}
			
			canvas.save();
			canvas.setMatrix(this.matrix);
			//draw broken bitmap
			textPaint.setTextSize(13*AppSettings.density/scale);
			textPaint.getFontMetrics(fontMetrics);
			// Dark fills get the theme's dark text colour, and all other fills get black.
			textPaint.setColor(FileUtils.isDarkColor(img.color)?AppSettings.get(null).darkTextColor:Color.BLACK);
			// ascent is negative, so a baseline of (top+bottom-descent-ascent)/2 centres the
			// text's height in the box. The caption is the load-failed string when path2 is null,
			// and otherwise path2 itself.
			canvas.drawText((img.path2==null)?context.getString(R.string.image_load_failed):img.path2, (left+right)/2,(top+bottom+(-fontMetrics.descent)+(-fontMetrics.ascent))/2, textPaint);
			canvas.restore();
		}
	} 
	
	@Override
	public void drawFill(Context context, ColorRegistry dc, Canvas canvas,
			DrawElement item, Path orderPath, int baseColor, float scrollY) {
		CurveShape shape=(CurveShape)item;
		// Adding 0xff000000 sets the alpha byte to 0xff when baseColor's top byte is zero.
		fillPaint.setColor(baseColor+0xff000000);
		canvas.drawPath(shape.path,fillPaint);	
	}
	
	@Override
	public void applyColors(Context context,ColorPickerPrefs prefs){
		this.fill=false;
		this.colorIndex=-1;
		// Unlike the fixed-colour painters, this one takes its opacity and colour from the picker
		// prefs.
		this.alpha=prefs.getOpacity(type, getDefaultOpacity());
		this.paintSize=-1;
		this.color=prefs.getColor();
	}

	@Override
	public boolean hitTest(Bitmap hitCacheBitmap, DrawElement item, float x,
			float y, int threshold, int transform) {
		((CurveShape)item).path.computeBounds(bounds, false);
		// The centre of the path's bounds serves as the element's reference point for the base hit
		// test.
		return hitTest(hitCacheBitmap,bounds.centerX(),bounds.centerY(), x, y, threshold, transform);
	}

	@Override
	public void drawHighlight(Context context, ColorRegistry dc, Canvas canvas,
			DrawElement item, Path orderPath, float ratio) {
		canvas.drawPath(((MediaElement)item).path, outlinePaint);
	}

	@Override
	protected void applyShadow(CurveShape p) {
		this.shadowPaint.setColor(p.color);
		// The shadow has a 6 dp blur, sits 4 dp lower, and uses the theme's default colour at
		// alpha 72.
		this.shadowPaint.setShadowLayer(AppSettings.density*6, 0, AppSettings.density*4, FileUtils.withAlpha(72,ThemePaints.defaultColor));
	}

	@Override
	public float getSpacing(DrawElement item) {
		return AppSettings.density*6;
	}
}
