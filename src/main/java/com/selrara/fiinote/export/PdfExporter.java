/*
 * Renders notes into page images and PDFs. exportSelected stores the selection on the instance and
 * runs a PdfExportCallback, which calls prepare to render a preview of the first note that can be
 * rendered. done then starts the real export, either straight from the editor or through a path
 * picker. exportPdfFile chooses between PdfRenderTask, which turns each note into JPEG images
 * through renderPage, and PdfExportTask. The geometry fields and the shared bitmap are written by
 * one step and read by the next, so the calls must follow this order.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public final class PdfExporter implements ExportOptions {
	
	/**
	 * Parallel lists: entry i of imageColors is the opaque contrast colour of the note that
	 * produced entry i of imagePaths.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<Integer> imageColors = new ArrayList<Integer>();
	
	/**
	 * When allocation throws, for example OutOfMemoryError, the bitmap cache is trimmed and the
	 * allocation is tried once more; null means both attempts failed, and callers treat that as an
	 * error.
	 */
	public static Bitmap createBitmap(int w, int h){
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}catch(Throwable t){
			BitmapCache.loader.trim(null);
			try {
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}catch(Throwable t2)
			{
			}
		}
		return result;
	}
	
	private boolean sortFiles, fromEditor;
	/**
	 * bitmapWidth and tempHeight are the page size in unscaled pixels including margins; lastWidth
	 * is the width of the page rendered most recently.
	 */
	int bitmapWidth, lastWidth, tempHeight, contentWidth;
	Bitmap bitmap;
	float scale;
	/**
	 * Pixel budget of the default page, used to shrink background pages that cannot be allocated
	 * at full size.
	 */
	int pixelArea;
	private Activity activity;
	
	private String[] selectionNames;
	private NoteFolder noteFolder2;
	
	// draws one note onto the given page of the PDF document
	final int renderPdfPage(PdfDocument document, int pageIndex, Context context, NoteDocument note, boolean return_, boolean alpha, boolean useRealBackground, boolean debug, int mode) {
		int result;
		// Pages with a background use its size and no margins; other pages use the computed
		// geometry, so bitmapWidth, tempHeight and contentWidth must be set before this is called.
		if(note.body.background!=null) {
			int pageWidth = note.body.background.width;
			int pageHeight = note.body.background.height;
			// A content width of -1 is passed in debug mode unless the real background is used.
			result = NoteRenderer.writePdfPages(document, pageIndex, pageWidth, pageHeight, context, note, 0, 0, debug&&!useRealBackground ? -1.0f : contentWidth, return_, alpha, useRealBackground);
		}else {
			// Mode 1 uses a margin of 20 times the density; other modes use the configured page
			// margin.
			float sss = mode==1?(AppSettings.density * 20):AppSettings.pageMargin;
			result = NoteRenderer.writePdfPages(document, pageIndex, bitmapWidth, tempHeight, context, note, sss, sss, debug&&!useRealBackground ? -1.0f : contentWidth, return_, alpha, useRealBackground);
		}
		return result;
	}
	
	final boolean renderPage(Context context, NoteDocument note, NoteEntry noteInfo, boolean return_, boolean alpha, boolean encode, boolean useRealBackground, boolean debug, int mode) {
		File importDir = new File(StoragePaths.getTempFile()+"/import/");
		importDir.mkdirs();
		FileUtils.prepareDir(StoragePaths.getTempFile());
		// Rendering is supersampled until the effective scale reaches 3; for example,
		// AppSettings.scale 1.5 gives scale1 2.0, which doubles the bitmap, and any scale of 3 or
		// more gives 1.
		float scale1 = AppSettings.scale<3.0f ? 3.0f/AppSettings.scale : 1.0f;
		boolean flag = false;
		// Each note gets a unique JPEG base name from its label in the import directory;
		// exportPageImages may write several files from it.
		File fff = FileUtils.uniqueFile(importDir.getAbsolutePath(),FileUtils.safeFileName(noteInfo.getLabel(true)),".jpg");

        if(note.body.background!=null) {
            bitmapWidth = note.body.background.width;
            tempHeight = note.body.background.height;
            // This branch reads bitmap directly, so it relies on the caller having allocated one;
            // it is reallocated only when the background size differs.
            if(bitmap.getWidth()!=(int)(bitmapWidth*scale1)||bitmap.getHeight()!=(int)(tempHeight*scale1)) {
                bitmap.recycle();
                bitmap = createBitmap((int)(bitmapWidth*scale1), (int)(tempHeight*scale1));
                if(bitmap==null){
                    // The fallback keeps the background's aspect ratio within pixelArea; for
                    // example, pixelArea 1,000,000 and aspect 0.5 give tempHeight sqrt(2,000,000)
                    // = 1414 and bitmapWidth 707.
                    float aspect = (float)note.body.background.width/note.body.background.height;
                    tempHeight = (int) Math.sqrt(this.pixelArea/aspect);
                    bitmapWidth = (int)(aspect*tempHeight+0.5f);
                    bitmap = createBitmap((int)(bitmapWidth*scale1), (int)(tempHeight*scale1));
                }
                if(bitmap==null)
                    return false;
            }

            LinkedList<String> files = NoteRenderer.exportPageImages(context,note, fff, bitmap, scale1, 0, 0, debug&&!useRealBackground ? -1.0f : contentWidth, return_,alpha,encode,useRealBackground);
            if(files!=null&&files.size()>0){
                // The alpha byte is forced to full so the stored colour is opaque.
                int a1 = note.getContrastColor()|0xFF000000;
                for(String path : files) {
                    imagePaths.add(path);
                    imageColors.add(a1);
                }
            }
            lastWidth = bitmapWidth;
            flag = true;
        }else {
            // Here a null bitmap is accepted and a new one is allocated at the default page size.
            if(bitmap==null||bitmap.getWidth()!=(int)(bitmapWidth*scale1)||bitmap.getHeight()!=(int)(tempHeight*scale1)) {
                if(bitmap!=null) bitmap.recycle();
                bitmap = createBitmap((int)(bitmapWidth*scale1), (int)(tempHeight*scale1));
                if(bitmap==null) return false;
            }

            float sss = mode==1?(AppSettings.density * 20):AppSettings.pageMargin;
            LinkedList<String> files = NoteRenderer.exportPageImages(context,note, fff, bitmap, scale1, sss, sss, debug&&!useRealBackground ? -1.0f : contentWidth, return_,alpha,encode,useRealBackground);
            if(files!=null&&files.size()>0){
                int a1 = note.getContrastColor()|0xFF000000;
                for(String path : files) {
                    imagePaths.add(path);
                    imageColors.add(a1);
                }
            }
            lastWidth = bitmapWidth;
            flag = true;
        }
        return flag;
    }

	@Override
	public final PreviewResult prepare(final boolean return_, final boolean alpha, final boolean encode, final int style, final int mode, String text, boolean textFlag, boolean useRealBackground, boolean debug, final int UnusedParam3, final int unusedParam4){
		imagePaths.clear();
		imageColors.clear();
		
		// contentWidth is the screen width less 14 dp on each side; for example, 1080 px at
		// density 3 gives 1080 - 2*42 = 996.
		contentWidth = activity.getResources().getDisplayMetrics().widthPixels - (((int)(14*AppSettings.density)) * 2);
		float aspect =  AppSettings.pageRatios[style];

		// Mode 1 keeps the screen scale; otherwise scale maps the content width onto the page
		// width of the chosen style.
		scale = mode == 1 ? 1f : (AppSettings.pageWidths[style]/contentWidth);
		bitmapWidth = (int)(contentWidth*scale);
		// Height follows the style's page ratio, then each dimension gets the margin twice, once
		// for each side.
		tempHeight = (int)(bitmapWidth * aspect);
		bitmapWidth = (int)(bitmapWidth + (mode==1 ? (AppSettings.density * 20) : AppSettings.pageMargin) * 2);
		tempHeight = (int)(tempHeight + (mode==1 ? (AppSettings.density * 20) : AppSettings.pageMargin) * 2);
		// Stored for renderPage's fallback sizing of background pages.
		pixelArea = (int)((bitmapWidth) * (tempHeight));
		float scale1light = AppSettings.scale<3.0f ? 3.0f/AppSettings.scale : 1.0f;
		bitmap = createBitmap((int)(bitmapWidth*scale1light), (int)(tempHeight*scale1light));
		
		if(bitmap==null) {
			return null;
		} else {
			File importPath = new File(StoragePaths.getTempFile()+"/import/");
			// Clearing the import directory discards images from any earlier run before new ones
			// are written.
			FileUtils.deleteRecursive(importPath);
			importPath.mkdirs();
			FileUtils.prepareDir(StoragePaths.getTempFile());
			try {
				// selectionNames and noteFolder2 come from exportSelected, which must run first.
				for(String filename : selectionNames) {
						NoteEntry noteEntry;
						if(noteFolder2 == null)
                            noteEntry = NoteStorage.findNote(filename,null,false);
						else
                            noteEntry = noteFolder2.getNote(filename);
					if(noteEntry != null) {
						NoteDocument note = NoteDocument.loadFromInfo(noteEntry,-1, false, false);
						if(note != null && !note.encrypted) {
							// Callers pass (packImages, min) here, which renderPage takes as (min, packImages).
							if(!renderPage(activity, note, noteEntry,alpha,return_,true,useRealBackground,debug,mode)){
								return null;
							}
							// Only the first note that loads and is not encrypted is rendered; the
							// preview uses just its first image.
							break;
						}
					}
				}
			} finally {
				// The bitmap is released even when rendering throws, so the next run allocates a
				// fresh one.
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
			}

			if(imagePaths.size()==0) { //空文档
				return null;
			} else {
				// The preview is the first image written, paired with the width of its page.
				return new PreviewResult(imagePaths.get(0), lastWidth, 0);
			}
		}
	}
	
	@Override
	public final void done() {
		//导出到指定文件
		if(fromEditor) {
			// From the editor, the current note is exported straight away with a null path prefix,
			// so exportPdfFile builds no output file; from the browser, the browser itself exports
			// its selection again.
			if(this.activity instanceof FiiNote)
				new PdfExporter().exportPdfFile(activity,null,FileUtils.safeFileName(AppSettings.currentNote.getTitle()),NoteStorage.getFolder(AppSettings.currentFolder),new String[]{AppSettings.currentNote.pageName},AppSettings.get(activity).pageSize,AppSettings.get(activity).pageOrientation,AppSettings.get(activity).exportWidth,AppSettings.get(activity).exportHeight,sortFiles,!AppSettings.get(activity).pdfTransparent,AppSettings.get(activity).pdfFitPage);
			else if(this.activity instanceof BrowserActivity)
				((BrowserActivity)this.activity).exportSelected(25, null);
		}
		//导出PDF到任意目录
		else {
			EditorIntentHandler.startPickerWithType(activity,25,null,false,NoteStorage.storagePaths(),AppSettings.get(activity).lastDirectory);
		}
	}
	
	public final void exportSelected(Activity activity, NoteFolder noteFolder2, String[] paths, int pageLayout, int style, boolean min, boolean packImages, boolean fromEditor, final boolean sortFiles2, boolean useRealBackground, boolean debug) {
		// An empty selection only shows a toast and leaves the stored state unchanged.
		if(paths.length==0)
			Toast.makeText(activity, R.string.note_is_empty, Toast.LENGTH_LONG).show();
		else {
			// prepare and done read these fields later, so they are set before the task starts.
			this.activity = activity;
			this.noteFolder2 = noteFolder2;
			this.selectionNames = paths;
			this.fromEditor = fromEditor;
			this.sortFiles = sortFiles2;
			new TaskProgressDialog<>(activity,R.string.export,-1,new PdfExportCallback(this, packImages, min, pageLayout, style, useRealBackground, debug,activity,noteFolder2,paths,fromEditor,sortFiles2)).show();
		}	
	}
	
	public final void exportPdfFile(final Activity activity, final String filePathPrefix, String fileName, final NoteFolder noteFolder2, final String[] paths, final int pageLayout, final int style, final boolean min, final boolean packImages, final boolean sortFiles, boolean encode, boolean debug){
		// A null prefix leaves the output file null.
		final File file = filePathPrefix==null ? null : FileUtils.uniqueFile(filePathPrefix, FileUtils.safeFileName(fileName), ".pdf");
			
		contentWidth = activity.getResources().getDisplayMetrics().widthPixels - ((int)(14*AppSettings.density)) * 2;
		float aspect =  AppSettings.pageRatios[pageLayout];
		
		scale = style==1 ? 1f : (AppSettings.pageWidths[pageLayout]/contentWidth);
		// A progress total is given only for exports of more than one note, matching the task,
		// which increments progress only then.
		TaskProgressDialog dialog = new TaskProgressDialog<>(activity,R.string.export,paths.length>1?paths.length:-1,null);
		
		Task task;
		// Before KitKat, where android.graphics.pdf.PdfDocument is not available, or when legacy
		// export is on and isFiiPdfInstalled reports true, PdfRenderTask renders the notes to
		// images; otherwise PdfExportTask is used.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (AppSettings.get(activity).legacyPdfExport && FileUtils.isFiiPdfInstalled(activity))) {
			// The page aspect ratio goes into PdfRenderTask's scale slot, where it is used as the
			// height factor.
			task = new PdfRenderTask(this, aspect, style, paths,noteFolder2,dialog,sortFiles,activity,min, packImages, encode, debug,file);
		}else {
			dialog.setTitle(activity.getString(R.string.export));
			dialog.setMessage(activity.getString(R.string.wait));
			task = new PdfExportTask(this, aspect, style, file, paths, noteFolder2,dialog,sortFiles,activity, min, packImages, encode, debug);
		}
		dialog.setTask(task);
		dialog.show();
	}
}
