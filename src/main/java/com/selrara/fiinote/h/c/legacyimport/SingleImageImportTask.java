/*
 * Adds one image to a note. If an entry titled title exists in the notebook and its file is
 * readable, the image is copied into that note's attachment folder and appended as a MediaElement
 * to its drawing layer, scaled to fit the screen, and the note is saved. Otherwise
 * ImageImport.importFile creates a new note under ##unfiled. resultName and resultPath record
 * where the image went, and onResult reports them after execute returns.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

import java.io.File;
import java.io.IOException;

final class SingleImageImportTask implements Task
{
	final NoteFolder notebook;
	final String title;
	final Context context;
	final File file;
	final int sampleSize;
	final boolean recursive;
	final String pageSuffix;
	final String titleSuffix;
	
	/**
	 * Set during the import and read by onResult; either can stay null when the import fails
	 * early.
	 */
	String resultName,resultPath;
	
	SingleImageImportTask(NoteFolder notebook,String title,Context context,File file,int sampleSize,boolean recursive)
	{
		this.notebook=notebook;
		this.title=title;
		this.context=context;
		this.file=file;
		this.sampleSize=sampleSize;
		this.recursive=recursive;
		
		pageSuffix=null;
		titleSuffix=null;
	}
	
	private Boolean importImage() {
	    try { Thread.sleep(1000);}catch(Exception e){}
	    try
		{
		  
		// Only the storage lock is held here, unlike the folder tasks, which also take the account
		// sync lock.
		synchronized (NoteStorage.lock) 
		{
			   NoteEntry entry=notebook.findEntry(title);
			   if(entry!=null)
			   {		
				   File file1=new File(NoteDocument.buildNoteFilePath(entry.folder,entry.fileName));
				   if(file1.exists() && file1.canRead())
				   {
				   // The result names are set before the image is checked, so a later failure
				   // still reports this note.
				   resultName=title;
				   resultPath=NoteStorage.stripFolder(entry.folder);
				   
				   int r=sampleSize;
				   {
					   BitmapFactory.Options op=new BitmapFactory.Options();
					   op.inJustDecodeBounds=true;
					   BitmapFactory.decodeFile(file.getAbsolutePath(),op);
					   // Bounds that are not positive throw, and the outer catch turns that into
					   // false.
					   if(op.outHeight<=0 || op.outWidth<=0)
						  throw new IOException();
					 
					   NoteDocument doc=NoteDocument.loadFromFile(entry.folder,entry.fileName,file1,-1,false,false);
					   // Encrypted or unloadable notes are not modified.
					   if(doc==null || doc.encrypted)
						  throw new IOException(); 
					   
					   File dstFile=FileUtils.copyToDir(file,NoteDocument.buildAttachDir(entry.folder,entry.fileName),".jpg",false);
					   if(dstFile==null)
						   throw new IOException();
	
					   MediaElement le=new MediaElement();
					   le.color=-8355712;
					   le.points=new float[4];

					   le.pointCount=4;
					   le.path2=pageSuffix==null?dstFile.getName():dstFile.getName()+"::"+pageSuffix;
					   le.pathWidth=op.outWidth;
				       le.rotation=r==-1?FileUtils.getExifRotation(dstFile.getAbsolutePath()):r;
					   le.pathHeight=op.outHeight;
					   
					   DisplayMetrics dm=context.getResources().getDisplayMetrics();
					   float preferredwidth=0.618f*dm.widthPixels;
					   float preferrredheight=0.618f*dm.heightPixels;
					   
					   // Same fit as importFile uses for a new note: rotation 90 or 270 swaps the
					   // sides before scaling.
					   float w=le.rotation==0||le.rotation==180?op.outWidth:op.outHeight;
					   float h=le.rotation==0||le.rotation==180?op.outHeight:op.outWidth;
					   float scalew=preferredwidth/w;
					   float scaleh=preferrredheight/h;
					   if(scalew>1 || scalew<=0)
						   scalew=1;
					   if(scaleh>1 || scaleh<=0)
						   scaleh=1;
					   float scale=scalew>scaleh?scaleh:scalew;
					   
					   // Only the far corner is set; points[0] and points[1] stay 0 from the new
					   // array, so the box starts at the layer origin.
					   le.points[2]=w*scale+2*AppSettings.density;
					   le.points[3]=h*scale+2*AppSettings.density;
			  
					   doc.body.add(le);
					   doc.body.markDirty(doc);
					   
					   if(!doc.saveNote(context,true,false,true))
					   	 throw new IOException();
				   }
				   
				   // Returning here skips the new-note branch, which runs only when no readable
				   // entry matched.
				   return true;
			   }
		    }
		{
			resultPath="##unfiled";
			resultName=ImageImport.importFile(context,file,notebook,resultPath,System.currentTimeMillis(),sampleSize,recursive,pageSuffix,titleSuffix);
		}
		}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	@Override
	public Object execute() {
		return importImage();
	}
	@Override
	public void onResult(Object s) {
		boolean ok=(Boolean)s;

		ShareImportResult.showImportResult(context,ok,resultName,notebook.getPrefix()+resultPath,false);
	}

}
