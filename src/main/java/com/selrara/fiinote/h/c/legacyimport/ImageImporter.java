/*
 * Saves one image file as a note whose background layer is that image, and starts a batch import
 * of several images behind a progress dialog.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.wallet.univer.R;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.selrara.fiinote.canvas.element.ImageBlock;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class ImageImporter {

	public static String saveImage(Context context, File src, NoteFolder store, String path, long date, boolean delSrc) throws IOException {
		BitmapFactory.Options dopts = new BitmapFactory.Options();
		// Only the image bounds are read, not the pixels; a file that cannot be decoded leaves
		// width or height at zero or below, and the method returns null.
		dopts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getAbsolutePath(), dopts);
		if (dopts.outHeight <= 0 || dopts.outWidth <= 0)
			return null;

		String prefix = store.getPrefix() + path;
		String nm = NoteEntry.randomKey();
		// The file is copied into the note's attachment folder with a .jpg suffix, and removed
		// from its source when delSrc is set.
		File imgf = FileUtils.copyToDir(src, NoteDocument.buildAttachDir(prefix, nm), ".jpg", delSrc);
		if (imgf == null)
			return null;
		Layer layer = new Layer();
		ImageBlock img = new ImageBlock();
		img.suffix = imgf.getName();
		img.height = dopts.outHeight;
		img.width = dopts.outWidth;
		layer.setBackground(img);
		NoteDocument item = new NoteDocument(prefix, nm, null, layer);
		item.createdAt = date;
		// The text scale is fitted to the screen width less 14 dp on each side, e.g. 1080 px at
		// density 2 gives 1080 - 56 = 1024 px.
		item.setTextScale((int) (item.scaleToPixels(0)
				/ item.toRatio(context.getResources().getDisplayMetrics().widthPixels - (int) (14.0F * AppSettings.density) * 2)));
		layer.markDirty(item);
		// A failed save throws, which aborts the whole batch in ImageImportTask.
		if (!item.saveNote(context, true, false, true)) {
			throw new IOException();
		}
		return item.pageName;
	}

	public static void importImages(Context c, String[] files, NoteFolder store, String path) {
		// The progress maximum is the file count because the task advances it by one per file.
		TaskProgressDialog progress = new TaskProgressDialog<>(c, R.string.please_wait_label, files.length, null);
		progress.setTask(new ImageImportTask(files, c, store, path, progress));
		progress.show();
	}
}
