/*
 * Adds an image file to the current note, either as a copy in the attachment folder or in place,
 * and then scrolls to show it. Without compress, the file is copied as .jpg and decoded through
 * BitmapCache.loader; if decoding fails, the copy is deleted. With compress, a file over the size
 * limit is used in place and referenced by its absolute path, while smaller files are copied with
 * their own extension. A sibling .jpg either serves as a cached decode or is written after a full
 * decode. onResult refreshes input and, for a newly placed image, ends preview and brings the
 * image into view.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;

import com.selrara.fiinote.R;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class FileImageTask implements Task {

	final SelectionHandler editor;
	final File file;
	final boolean compress;
	final boolean fromCache;
	final int rotation;
	final MediaElement placeholder;
	final String tag;

	FileImageTask(SelectionHandler ceditor, File file, boolean compress, boolean fromCache, 
			int rotation, MediaElement placeholder, String tag) {
		this.editor = ceditor;
		this.file = file;
		this.compress = compress;
		this.fromCache = fromCache;
		this.rotation = rotation;
		this.placeholder = placeholder;
		this.tag = tag;
	}

	private MediaElement loadImage() {
		CachedBitmap cb;
		MediaElement res = null;
		if (file.exists()) {
			File savefile;
			// The limit is 20*1024*1024 = 20,971,520 bytes. Only when compress is set do larger
			// files skip the copy.
			if (compress && file.length() > 20*1024*1024) {
				savefile = file;
			} else { // copy to attachments folder first
				savefile = FileUtils.copyToDir(file, 
						AppSettings.currentNote.getAttachDir(), 
						compress ? FileUtils.getExtension(file.getName()) : ".jpg", fromCache);
				// A failed copy yields null, which makes onResult do nothing.
				if (savefile == null) return null; // failed copy
			}
			
			if (compress) {
				String p = savefile.getAbsolutePath();
				String suffix = FileUtils.getExtension(savefile.getName());
				// Cuts the extension off the path and appends .jpg, giving the sibling path for
				// the compressed copy.
				String cp = p.substring(0, p.length() - suffix.length()) + ".jpg";
				File cf = new File(cp);
				// The cached .jpg is reused only for in-place files. A freshly copied file always
				// goes through a full decode.
				if (savefile == file && cf.exists()) {
					// use compressed image file from cache
					synchronized (BitmapCache.loader) {
						cb = BitmapCache.loader.load(cf.getAbsolutePath(), 
								Math.max(editor.note.viewWidth,editor.note.viewHeight),
								AppSettings.memoryLimit(Integer.MAX_VALUE), AppSettings.currentNote.pageName,
								savefile == file ? p : savefile.getName());
						// When the cached load fails, placeImage still runs, with a null bitmap
						// and scale 1.
						res = editor.placeImage(cb != null ? cb.bitmap : null, savefile == file ? p : savefile.getName(), 
								cb != null ? cb.scale : 1, rotation, placeholder, tag);
					}
				} else {
					{
						Bitmap bmp = FileUtils.decodeBitmap(p);
						res = editor.placeImage(bmp, savefile == file ? p : savefile.getName(), 1, rotation, placeholder, tag);
						if (bmp != null) {
							synchronized (BitmapCache.loader) {
								// Saves the decoded bitmap to the sibling .jpg so that a later
								// in-place load of the same file can use the cached branch above.
								BitmapCache.loader.save(bmp, cp, 1, AppSettings.currentNote.pageName,
										savefile == file ? p : savefile.getName(), null);
							}
						}
					}
				}
			} else {
				synchronized (BitmapCache.loader) {
					cb = BitmapCache.loader.load(savefile, 
							Math.max(editor.note.viewWidth,editor.note.viewHeight),
							AppSettings.memoryLimit(Integer.MAX_VALUE), AppSettings.currentNote.pageName);
					
					if (cb == null) {
						// The copy is removed on a failed decode, and res stays null.
						savefile.delete();
					} else {
						res = editor.placeImage(cb.bitmap, savefile.getName(), cb.scale, rotation, placeholder, tag);
					}
				}	
			}
		}
		
		return res;
	}
	
	
	@Override
	public Object execute() {
		return loadImage();
	}

	@Override
	public void onResult(Object result) {
		MediaElement res = (MediaElement)result;
		if (res != null) {
			// The same size test as in loadImage, so the warning appears only when the file was
			// used in place.
			if (compress && file.length() > 20*1024*1024) {
				editor.note.messageBar.show(editor.note.getString(R.string.shared_image_large), 
						null, null, null, null, null, true, false, false, 0, true, true);
			}
	        
	        editor.view.inputHandler.update();
	        
	        if (placeholder == null) {
	        	if (editor.note.editMode == 4) {
	        		editor.setPreviewing(true);
		        	editor.endPreview(true);
		        	editor.view.invalidate();
	        	}
		        
		        // Scrolls only when the image's midpoint lies outside the visible range. Example:
		        // zs 1000, loaded ratio 0, points[1] 2.0, points[3] 2.5 gives pos 2000 and cpos
		        // 2250. With scroll 0, viewHeight 1200 and zoom 1, bottom is 1200, below cpos, so
		        // scrollBy(0, 2000) puts the image top at the top of the view.
		        if (res.pointCount == 4) {
		        	float zs = AppSettings.currentNote.scaleFactor(editor.note.viewWidth);
					float pos = (res.points[1]-AppSettings.currentNote.getLoadedRatio())*zs;
					float cpos = (zs * (res.points[3]-AppSettings.currentNote.getLoadedRatio()) + pos) / 2;
					
					int scroll = editor.view.getScrollY();
					int bottom = (int)(scroll + editor.note.viewHeight / editor.view.zoom);
					if (scroll>cpos || bottom<cpos) editor.view.scrollBy(0, (int)(pos-scroll));
		        }
	        }
		}
	}
}
