/*
 * Replaces the current note's background image with a given file and updates the layout to match.
 * execute reads only the image size, copies the file into the attachment folder as .jpg, and
 * deletes the old background file. It then updates the suffix and size, recomputes text scale,
 * marks the body dirty and relayouts. It returns a Boolean, and onResult refreshes input only on
 * true.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.BitmapFactory;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.canvas.element.ImageBlock;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class UpdateImageSizeTask implements Task {

	final SelectionHandler owner;
	final File file;

	UpdateImageSizeTask(SelectionHandler owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public Object execute() {
		boolean res = false;
		if (AppSettings.currentNote != null && AppSettings.currentNote.body.background != null
				&& file.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the dimensions are read; no pixels are decoded.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			// An unreadable or non-image file leaves the sizes at zero or below, so the task
			// returns false and nothing changes.
			if (opt.outHeight > 0 && opt.outWidth > 0) {
				File save2 = FileUtils.copyToDir(file, 
						AppSettings.currentNote.getAttachDir(), ".jpg", true);
				if (save2 == null) return false;
				
				ImageBlock hb = AppSettings.currentNote.body.background;
				File old = FileUtils.getFile(AppSettings.currentNote.getAttachDir()+hb.suffix);
				// The old file is deleted only after the new copy succeeded, so a failed copy
				// keeps the current background.
				old.delete();
				
				hb.suffix = save2.getName();
				hb.height = opt.outHeight;
				hb.width = opt.outWidth;
				AppSettings.currentNote.body.setBackground(hb);
				
				// Uses the screen width minus a 14-unit margin on each side, scaled by density. At
				// density 2 on a 1080-pixel screen, that is 1080 - 56 = 1024.
				AppSettings.currentNote.setTextScale( 
						(int) (AppSettings.currentNote.scaleToPixels(0) / 
								AppSettings.currentNote.toRatio(owner.note.getResources().getDisplayMetrics().widthPixels - (int)(14*AppSettings.density)*2)) );
				AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
				owner.note.relayout();
				res = true;
			}
		}
		
		return res;
	}

	@Override
	public void onResult(Object result) {
		Boolean res = (Boolean)result;
		if (res != null && res) {
			owner.view.inputHandler.update();
		}
	}
}
