/*
 * Brings a camera photo into the current note's attachment folder and inserts it at a stored
 * position. execute picks a random .jpg name in that folder. When useTempFile is set and a fixed
 * temp file exists in external storage, it copies that file there and decodes it through the
 * shared BitmapCache.loader. Otherwise, or if that decode fails, it asks the loader to load from
 * the intent into the same path. A non-null result makes onResult insert outputFile, so execute
 * must run before onResult.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.os.Environment;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class CameraCaptureTask implements Task {

	final SelectionHandler owner;
	final boolean useTempFile;
	final Intent intent;
	final int requestCode;
	final MediaElement placeholder;
	final String tag;
	/**
	 * Not final because captureImage assigns it and onResult reads it afterwards.
	 */
	File outputFile;
	final int position;

	CameraCaptureTask(SelectionHandler owner, boolean useTempFile, Intent intent,
			MediaElement placeholder, int position) {
		this.owner = owner;
		this.useTempFile = useTempFile;
		this.intent = intent;
		// Fixed at 44, and tag is always null, for every task built here.
		this.requestCode = 44;
		this.placeholder = placeholder;
		this.tag = null;
		this.position = position;
	}

	private MediaElement captureImage() {
		File attachDir = new File(AppSettings.currentNote.getAttachDir());
		// The result of mkdirs is ignored, and an existing folder is fine.
		attachDir.mkdirs();
		String name = NoteEntry.randomKey() + ".jpg";
		outputFile = new File(attachDir, name);

		int rotation = 0;
		CachedBitmap cb = null;
		// The lock on the shared loader covers the copy, the decode and the fallback load, so
		// other users of the loader wait until this image is done.
		synchronized (BitmapCache.loader) {
			if (useTempFile) {
				File file = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
				if (file.exists()) {
					// Rotation is read from the temp file before the copy.
					rotation = FileUtils.getRotation(owner.note, file.getAbsolutePath());
					
					// copy contents into outputFile
					if (outputFile.exists()) outputFile.delete();
					FileUtils.copyFile(file, outputFile);
					
					// The decode is bounded by the larger view dimension and by the app's memory
					// limit.
					cb = BitmapCache.loader.load(outputFile, 
							Math.max(owner.note.viewWidth,owner.note.viewHeight),
							AppSettings.memoryLimit(Integer.MAX_VALUE), null);
					
					// A copy that cannot be decoded is removed before the intent fallback writes
					// to the same path.
					if (cb == null) outputFile.delete();
				}
			}
			
			if (cb == null) {
				cb = BitmapCache.loader.load(owner.note, intent, outputFile.getAbsolutePath(),
						outputFile.getName());
				if (cb == null) return null;
			}
			
			// With requestCode at 44 this returns an empty MediaElement that only marks success;
			// the file itself is inserted in onResult.
			if (requestCode != -1) {
				return new MediaElement();
			} else {
				return owner.placeImage(cb.bitmap, name, cb.scale, rotation, placeholder, tag);
			}
		}
	}

	@Override
	public Object execute() {
		return captureImage();
	}

	@Override
	public void onResult(Object result) {
		MediaElement res = (MediaElement)result;
		if (res != null) {
			if (requestCode != -1) {
				// Rotation is read again here from outputFile, the copied file, not from the local
				// value computed during capture.
				owner.note.sectionValues.insertFileWithOptions(outputFile, position,
						FileUtils.getRotation(owner.note, outputFile.getAbsolutePath()), requestCode, null, null, false, 
						useTempFile && !AppSettings.get(owner.note).keepCameraPhoto);
			} else {
				owner.view.inputHandler.update();
	        
		        if (placeholder == null) {
		        	if (owner.note.editMode == 4) {
		        		owner.setPreviewing(true);
			        	owner.endPreview(true);
			        	owner.view.invalidate();
		        	}
			        
		        	if (res.pointCount == 4) {
			        	float zs = AppSettings.currentNote.scaleFactor(owner.note.viewWidth);
						float pos = (res.points[1]-AppSettings.currentNote.getLoadedRatio())*zs;
						float cpos = (zs * (res.points[3]-AppSettings.currentNote.getLoadedRatio()) + pos) / 2;
						
						int scroll = owner.view.getScrollY();
						int bottom = (int)(scroll + owner.note.viewHeight / owner.view.zoom);
						if (scroll>cpos || bottom<cpos) owner.view.scrollBy(0, (int)(pos-scroll));
			        }
		        }
			}
		}
	}
}
