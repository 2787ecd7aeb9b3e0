/*
 * Runs the legacy PDF path in the background. It recomputes the page geometry on its PdfExporter,
 * renders each selected note to JPEG images through renderPage, and passes the collected image
 * paths and colours to EditorIntentHandler.exportPdf. The fields hold the positional options from
 * exportPdfFile, and results come back through the owner's imagePaths, imageColors and size
 * fields.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.Arrays;

final class PdfRenderTask implements Task {
final PdfExporter owner;
final float scale;
final int style;
final String[] paths;
final NoteFolder noteSource;
final TaskProgressDialog progressDialog;
final boolean sortFiles;
final Activity activity;
final boolean keepAspect;
final boolean packImages;
final boolean useRealBackground;
final boolean debug;
final File outputFile;

PdfRenderTask(PdfExporter owner,float scale,int style,String[] paths, NoteFolder noteSource,
		TaskProgressDialog progressDialog,boolean sortFiles,final Activity activity,final boolean keepAspect,
		final boolean packImages,final boolean useRealBackground,final boolean debug,final File outputFile){
	this.owner = owner;
	this.scale = scale;
	this.style = style;
	this.paths = paths;
	this.noteSource = noteSource;
	this.progressDialog = progressDialog;
	this.sortFiles = sortFiles;
	this.activity = activity;
	this.keepAspect = keepAspect;
	this.packImages = packImages;
	this.useRealBackground = useRealBackground;
	this.debug = debug;
	this.outputFile = outputFile;
}

private Boolean renderInBackground(){
	owner.bitmapWidth = (int)(owner.contentWidth*owner.scale);
	// Same geometry as PdfExporter.prepare: this.scale holds the page aspect ratio and style
	// chooses the margin.
	owner.tempHeight = (int)(owner.bitmapWidth * this.scale);
	owner.bitmapWidth = (int)(owner.bitmapWidth + (style==1 ? (AppSettings.density * 20) : AppSettings.pageMargin) * 2);
	owner.tempHeight = (int)(owner.tempHeight + (style==1 ? (AppSettings.density * 20) : AppSettings.pageMargin) * 2);
	// pixelArea limits the fallback size that renderPage uses when a background page cannot be
	// allocated.
	owner.pixelArea = (int)((owner.bitmapWidth) * (owner.tempHeight));
	float scale1 = AppSettings.scale<3.0f ? 3.0f/AppSettings.scale : 1.0f;
	owner.bitmap = PdfExporter.createBitmap((int)(owner.bitmapWidth*scale1), (int)(owner.tempHeight*scale1));
	if(owner.bitmap==null){
		return false;
	} else{
		//create temp dir for rendering notes...
		File importPath = new File(StoragePaths.getTempFile()+"/import/");
		// Deleting first means that only images from this run end up in the PDF.
		FileUtils.deleteRecursive(importPath);
		importPath.mkdirs();
		FileUtils.prepareDir(StoragePaths.getTempFile());
		try {
			NoteEntry[] noteInfoList = new NoteEntry[paths.length];
			int fileCount = 0;
			// Notes that are found are packed at the front of noteInfoList; missing ones still
			// advance the progress bar so it can reach its total.
			for(String noteName : paths){
				NoteEntry noteInfo = noteSource==null?NoteStorage.findNote(noteName,null,false):noteSource.getNote(noteName);
			    if(noteInfo==null){
			    	if(paths.length>1)
			    		progressDialog.incrementProgressBy(1);
			    }else {
					noteInfoList[fileCount++] = noteInfo;
				}
			}
			
			if(sortFiles)
				Arrays.sort(noteInfoList, 0, fileCount, NoteEntry.comparator);
			for(int i=0;i<fileCount;i++) {
				final NoteEntry noteInfo = noteInfoList[i];
				if (paths.length > 1) {
					progressDialog.incrementProgressBy(1);
				}
				NoteDocument note = NoteDocument.loadFromInfo(noteInfo, -1, false, false);
				// Notes that fail to load or are encrypted are skipped without failing the export.
				if (note != null && !note.encrypted) {
					if(owner.renderPage(activity, note, noteInfo, keepAspect, packImages, false, useRealBackground, debug,style))
						;
					else{
						// A page whose bitmap cannot be allocated aborts the whole export.
						return false;
					}
				}
			}
		}finally {
			// The bitmap is recycled even when an exception is thrown; the image files on disk
			// stay for exportPdf.
			if(owner.bitmap!=null){
				owner.bitmap.recycle();
				owner.bitmap = null;
			}
		}
		return true;
	}
}

@Override
public final Object execute(){
	return renderInBackground();
}

@Override
public final void onResult(Object result){
	Boolean res = (Boolean)result;
	// Null is treated the same as false.
	if(res==null||!res)
	{
		Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_LONG).show();
	}else {
		if(!owner.imagePaths.isEmpty()) {
			// The page size passed is the owner's last geometry, which a background page may have
			// changed during rendering; outputFile may be null.
			EditorIntentHandler.exportPdf(activity, owner.imagePaths, owner.imageColors, outputFile, owner.bitmapWidth, owner.tempHeight);
		}
		else
			Toast.makeText(activity, R.string.note_is_empty, Toast.LENGTH_LONG).show();
	}

}
}
