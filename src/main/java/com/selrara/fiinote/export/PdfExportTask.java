/*
 * Background task that renders a list of notes into one PDF and then hands the file on. execute
 * builds the document with PdfExporter, writing to requestedFile or, when that is null, to a
 * timestamped temp file. onResult either sends the PDF to the companion app for compression, opens
 * a share dialog for a temp file, or shows a saved-to dialog for a requested file. Paths that
 * resolve to no note are skipped, and notes that fail to load or are encrypted produce no pages.
 */
package com.selrara.fiinote.export;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.selrara.fiinote.dialog.FileRenameDialog;
import com.selrara.fiinote.dialog.ShareFileDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

final class PdfExportTask implements Task
{
	final PdfExporter renderer;
	final float scale;
	final int mode;
	final File requestedFile;
	final TaskProgressDialog progress;
	final boolean sort;
	final String paths[];
	final NoteFolder loader;
	final boolean withTitle;
	final boolean withDate;
	final boolean withMargin;
	final boolean withImages;
	final Activity activity;
	/**
	 * Set by buildPdf and read afterwards by onResult.
	 */
	File outputFile;
 
	PdfExportTask(PdfExporter renderer,float scale,int mode,File requestedFile,String paths[],NoteFolder loader,TaskProgressDialog progress,boolean sort,
				  Activity activity, boolean withTitle, boolean withDate,boolean withMargin,boolean withImages)
	{
		this.renderer=renderer;
		this.scale=scale;
		this.mode=mode;
		this.requestedFile=requestedFile;
		this.paths=paths;
		this.loader=loader;
		this.progress=progress;
		this.sort=sort;
		this.activity=activity;
		this.withTitle=withTitle;
		this.withDate=withDate;
		this.withMargin=withMargin;
		this.withImages=withImages;
	}
	
	private Boolean buildPdf()
	{
		// Width is contentWidth times the renderer's scale, and height is that width times this
		// task's scale. A border is then added on both sides: 20 density units each for mode 1,
		// otherwise pagePadding. Example with contentWidth 500, renderer scale 2, scale 1.5,
		// density 2, mode 1: width 1000+80=1080, height 1500+80=1580.
		renderer.bitmapWidth=(int)(renderer.contentWidth*renderer.scale);
		renderer.tempHeight=(int)(renderer.bitmapWidth*scale);
		// add the page border on both sides
		renderer.bitmapWidth+=(mode==1?20.0F*AppSettings.density*2.0F:AppSettings.pagePadding*2);
		renderer.tempHeight+=(mode==1?20.0F*AppSettings.density*2.0F:AppSettings.pagePadding*2);
		
		renderer.pixelArea=renderer.bitmapWidth*renderer.tempHeight;
		
		boolean res=true;
		
		FileOutputStream os=null;
		PdfDocument doc=new PdfDocument();
		
		outputFile=requestedFile;
		if(outputFile==null)
		{
			// Named by the current time in milliseconds inside the temp directory.
			outputFile=new File(StoragePaths.getTempFile()+"/"+System.currentTimeMillis()+".pdf");
			outputFile.getParentFile().mkdirs();
			FileUtils.prepareDirectory(StoragePaths.getTempFile());
		}
		
		try
		{
			os=new FileOutputStream(outputFile);
			
			int pageNum=1;
			NoteDocument handle;
			
			NoteEntry items[]=new NoteEntry[paths.length];
			int itemsNeeded=0;
			
			String path;
			NoteEntry file;
			// The first pass resolves paths through loader when one is given, otherwise through
			// NoteStorage. For multi-path exports a missing note still advances the progress bar,
			// so every path counts exactly once across both loops.
			for(int i=0,length = paths.length;i<length;i++)
			{
				path = paths[i];
				file=loader==null?NoteStorage.findNote(path,null,false):loader.findEntry(path);
				if(file==null)
				{
					if(paths.length>1)
						progress.incrementProgressBy(1);
					continue;
				}
				
				// Found entries are packed at the front; itemsNeeded counts them.
				items[itemsNeeded]=file;				
				itemsNeeded++;
			}
			
			// Only the filled prefix is sorted, so the trailing null slots are left out.
			if(sort)
				Arrays.sort(items,0,itemsNeeded,NoteEntry.comparator);
			
			for(int i=0;i<itemsNeeded;i++)
			{
				if(paths.length>1)
					progress.incrementProgressBy(1);
				
				handle=NoteDocument.loadFromInfo(items[i],-1,false,false);
				if(handle==null||handle.encrypted)
				{
					continue;
				}
				
				// renderPdfPage returns the next page number, or -1 to abort. The early return
				// still runs the finally block, which closes the document and the stream.
				pageNum=renderer.renderPdfPage(doc,pageNum,activity,handle,withTitle,withDate,withMargin,withImages,mode);
				if(pageNum==-1)
				{
					return false;
				}
				
			}
			
			doc.writeTo(os);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			res=false;
		}
		finally
		{
			try{doc.close();}catch(Exception e){}
			if(os!=null)
				try{os.close();}catch(Exception e){}
		} 
		
		return res;
	}

	@Override
	public final Object execute()
	{
		return buildPdf();
	}
	
	@Override
	public final void onResult(Object obj)
	{
		Boolean res =(Boolean)obj;

		// A null or false result shows the failure toast.
		if(res==null||!res)
		{
			Toast.makeText(activity,R.string.image_render_failed,Toast.LENGTH_LONG).show();
		}
		else if(outputFile!=null)
		{
			// When compression is on and the companion app is installed, the PDF URI is sent with
			// read permission and the method returns. If the activity cannot be started, it falls
			// through to normal sharing.
			if(AppSettings.getInstance(activity).pdfCompressLevel>0&& FileUtils.isFiiPdfInstalled((Context)activity))
			{
				Intent intent=new Intent("com.selrara.action.PDF2PDF");
				intent.putExtra("FiiNote",true);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(activity, outputFile));
				intent.putExtra("compressLevel", AppSettings.getInstance(activity).pdfCompressLevel);
				try{activity.startActivity(intent);return;}
				catch(Exception e){}
			}
			
			ArrayList<Parcelable> shareUris = new ArrayList<Parcelable>();
			shareUris.add(FileUtils.getUriForFile(activity, outputFile));
			// A temp file goes straight to the share dialog; a requested file gets the saved-to
			// dialog, which also offers sharing.
			if(requestedFile==null)
				ShareFileDialog.shareFiles(activity, "application/pdf", "[FiiNote]"+outputFile.getName(),
						shareUris);
			else new FileRenameDialog(activity,R.string.file_saved_to,
					outputFile,"application/pdf","[FiiNote]"+outputFile.getName()
					,shareUris,false,true).show();
		}
	}
}
