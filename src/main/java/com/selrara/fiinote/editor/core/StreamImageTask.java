/*
 * Reads an image from an open stream into a new randomly named .jpg in the current note's
 * attachment folder and places it with rotation 0 and no placeholder. The stream is closed on
 * every path. onResult refreshes input, ends preview in edit mode 4, and scrolls when the new
 * image's midpoint is off screen.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

final class StreamImageTask implements Task {

	final SelectionHandler editor;
	final FileInputStream stream;

	StreamImageTask(SelectionHandler ceditor, FileInputStream stream) {
		this.editor = ceditor;
		this.stream = stream;
	}

	private MediaElement loadFromStream() {
		File attachDir = new File(AppSettings.currentNote.getAttachDir());
		attachDir.mkdirs();
		String name = NoteEntry.randomKey() + ".jpg";
		File file = new File(attachDir, name);
		
		File savefile = file;
		try {
			// Placement happens inside the loader lock, so it runs in sequence with other tasks
			// that share the loader.
			synchronized (BitmapCache.loader) {
				CachedBitmap cb = BitmapCache.loader.loadStream(stream, savefile.getAbsolutePath(),
						savefile.getName());
				if (cb == null) return null;
				
				return editor.placeImage(cb.bitmap, name, cb.scale, 0, null, null);
			}
		} catch (Exception e) {
			Log.e("StreamImageTask", "Could not load image from stream", e);
			return null;
		} finally {
			// Runs after the early and normal returns too; a failure while closing is ignored.
			try {
				stream.close();
			} catch (Exception e) {}
		}
	}

	@Override
	public Object execute() {
		return loadFromStream();
	}

	@Override
	public void onResult(Object result) {
		MediaElement res = (MediaElement)result;
		if (res != null) {
			editor.view.inputHandler.update();
	        
	        if (editor.note.editMode == 4) {
	        	editor.setPreviewing(true);
		        editor.endPreview(true);
		        editor.view.invalidate();
	        }
	        // Same visibility test as in FileImageTask: pos is the image top in pixels, cpos the
	        // midpoint of top and bottom.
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
