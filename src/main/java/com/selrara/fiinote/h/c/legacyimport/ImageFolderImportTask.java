/*
 * Background task behind importImageFolder. For a directory, every entry whose name matches an
 * extension pattern is imported through ImageImport.importFile into its own note under one path
 * from NoteStorage.buildNotePath, and the progress bar advances per match; for a plain file, that
 * file alone is imported under ##unfiled. The work runs under the account sync lock and then the
 * storage lock, and onResult reports firstResult with the notebook prefix plus resultName.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

import java.io.File;

final class ImageFolderImportTask implements Task
{
	final File folder;
	final Context context;
	final NoteFolder notebook;
	final String path;
	final String[] extensions;
	final int sampleSize;
	final boolean recursive;
	final String pageSuffix;
	final TaskProgressDialog dialog;
	final String titleSuffix;
	
	String resultName,firstResult;
	
	ImageFolderImportTask(File folder,Context context,NoteFolder notebook,String path,String[] extensions,
			int sampleSize,boolean recursive,String pageSuffix,TaskProgressDialog dialog,String titleSuffix)
	{
		this.folder=folder;
		this.context=context;
		this.notebook=notebook;
		this.path=path;
		this.extensions=extensions;
		this.sampleSize=sampleSize;
		this.recursive=recursive;
		this.pageSuffix=pageSuffix;
		this.dialog=dialog;
		this.titleSuffix=titleSuffix;
		firstResult=null;
	}
	
	private Boolean importImageFolder()
	{
		boolean ok=false;
	    try 
		{
	    	try { Thread.sleep(1000);}catch(Exception e){}
	    	 Account account=Account.getCurrent();
			 if(account==null)
			    return false;
			 
	    	 synchronized(account.syncLock)
			 {
	    	 synchronized (NoteStorage.lock) 
			{
		   if(folder.isDirectory())
		   {
		   	   resultName=NoteStorage.buildNotePath(context,notebook,path);
   
		       String[] files=folder.list();
		       
		       long time=System.currentTimeMillis();
		       
				for(String fn:files)
				{
					if(FileUtils.matchesAny(fn,extensions))
					{
					  // time++ gives each imported file its own creation time, one millisecond
					  // apart, in listing order.
					  String result=ImageImport.importFile(context,new File(path,fn),notebook,resultName,time++,sampleSize,recursive,null,pageSuffix);
					  if(firstResult==null && result!=null)
						firstResult=result;
					  // Advanced only for matching names, the same test countImages used to size
					  // this dialog.
					  dialog.incrementProgressBy(1);
					}
				}
				if(firstResult!=null)
			    {
			     notebook.refresh();
			     notebook.refresh();	
			     // The result folder entry is created only when at least one file imported.
			     notebook.create(null,resultName,0,null);
			     notebook.refresh();
			    }
		}
		else
		{
			resultName="##unfiled";
			String result=ImageImport.importFile(context,folder,notebook,resultName,System.currentTimeMillis(),sampleSize,recursive,titleSuffix,pageSuffix);
			firstResult=result;
		}
			}
			 }
			// Reached only when nothing threw; a null account returns false earlier, while
			// importing no file at all still counts as success.
			ok=true; 
	    } 
	    catch (Exception e) 
	    {
	    	
	    }
		return ok;
	}
	
	@Override
	public Object execute() {	
		return importImageFolder();
	}

	@Override
	public void onResult(Object s) {

		boolean ok=(Boolean)s;
		
		ShareImportResult.showImportResult(context,ok,firstResult,notebook.getPrefix()+resultName,false);
	}

}
