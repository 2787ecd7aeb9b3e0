/*
 * Draws an attachment image, located at the note's attachment directory plus suffix, scaled so its
 * width matches this block's width. When cache is true, a cached bitmap is tried first. Otherwise
 * the file is loaded under the loader's lock, bounded by the larger screen dimension and
 * AppSettings.memoryLimit. When no bitmap results, a translucent gray rectangle of the block's
 * size is drawn in its place.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.ThemePaints;

import java.io.File;

public final class ImageBlock{

	public int width,height;
	public String suffix;

	public final void drawImage(Context context,Canvas canvas,String resDir,String noteName,final ColorRegistry cc,boolean selected,boolean cache){
		CachedBitmap cb = null;
		if(cache){
			cb = BitmapCache.getCached(NoteDocument.buildAttachDir(resDir, noteName)+this.suffix);
			if(cb!=null){
				canvas.save();
				// Scaling by width alone keeps the aspect ratio: a 1200 px wide bitmap in a 600 px
				// block is drawn at 0.5.
				float ratio = (float)this.width/cb.bitmap.getWidth();
				canvas.scale(ratio, ratio);
				canvas.drawBitmap(cb.bitmap, 0, 0,ThemePaints.maskPaint);
				canvas.restore();
				cb.bitmap.recycle();
				return;
			}
		}
		// Loading and the fallback drawing run while holding the loader's monitor, so concurrent
		// callers load one at a time.
		synchronized (BitmapCache.loader) {
			File file = new File(NoteDocument.buildAttachDir(resDir, noteName)+this.suffix);
			if(file.exists()){
				final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				cb = BitmapCache.loader.load(file,Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels),AppSettings.memoryLimit(Integer.MAX_VALUE),noteName);
			}
			if(cb==null){
				cc.renderPaints.fillPaint.setColor(0x22808080);
				canvas.drawRect(0, 0, this.width, this.height, cc.renderPaints.fillPaint);
			}else{
				canvas.save();
				float ratio = (float)this.width/cb.bitmap.getWidth();
				canvas.scale(ratio, ratio);
				canvas.drawBitmap(cb.bitmap, 0, 0,ThemePaints.maskPaint);
				canvas.restore();
			}
		}
		// The selection frame starts at AppSettings.borderInset.
		if(selected){
			ThemePaints.cornerPaint.setColor(0xff808080);
			canvas.drawRect(AppSettings.borderInset, AppSettings.borderInset, this.width, this.height, ThemePaints.cornerPaint);
		}
	}
}
