/*
 * Imports a zip archive of legacy notes into the listener's notebook as a progress-dialog task.
 * importZip clears a temp import folder, unzips the archive there with progress on the dialog,
 * reads the page index idx.fn and the pref page set, and gives every page a new NoteEntry keyed by
 * page id before converting any page, so the whole id map exists during conversion. Pages are then
 * converted under the account sync lock and the storage lock, and currentTitle and firstResult are
 * left set for onResult to report.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.exchange.legacyimport.model.LegacyPageEntry;
import com.selrara.fiinote.storage.exchange.legacyimport.model.LegacyPageSet;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

final class ZipImportTask implements Task
{
	final ZipImportClickListener listener;
	final TaskProgressDialog dialog;
	
    String currentTitle,firstResult;
	
	ZipImportTask(ZipImportClickListener listener,TaskProgressDialog dialog)
	{
		this.listener=listener;
		this.dialog=dialog;
		// The default title comes from the zip's base file name, so a report still names something
		// if no page sets currentTitle.
		currentTitle="##FreeNote/"+FileUtils.sanitize(NoteStorage.fileBaseName(listener.path));
		firstResult=null;
	}
	private Boolean importZip()
	{
		boolean ok=false;
		try
		{
		  // The temp folder is wiped and recreated on each run so files from an earlier import
		  // cannot mix in.
		  File dstdir=new File(StoragePaths.getTempDir()+"import/");
	      FileUtils.deleteRecursive(dstdir);
	      dstdir.mkdirs();
	      FileUtils.deleteRecursive(StoragePaths.getTempFile());
	      
	      // A null list from unzip means extraction failed, and the index is then not read.
	      LinkedList<String> idxFile=ZipUtil.unzip(new FileInputStream(listener.path),dstdir.getAbsolutePath(),null,null,dialog);
		   if(idxFile==null)
			 return false;
		   
		   LegacyPageSet legacyPageSet= LegacyPageSet.open(new File(dstdir,"pref"));
		   
		   InputStream is=new BufferedInputStream(new FileInputStream(new File(dstdir,"idx.fn")),512);
		   try 
		   {
				LinkedList<LegacyPageEntry> pages=LegacyNoteParser.readPages(is);
				
				HashMap<Long,NoteEntry> map=new HashMap<Long,NoteEntry>();
				
				for(LegacyPageEntry page:pages)
				{
				     String name=LegacyNoteParser.buildPageName(legacyPageSet,page.name,listener.context);
				     currentTitle="##FreeNote/"+FileUtils.sanitize(name);
				     NoteEntry entry=new NoteEntry(listener.notebook.getPrefix()+currentTitle,NoteEntry.randomKey(),null);
				     page.bindNote(entry);
				     map.put(page.id,entry);
				}
				// An index with no pages returns false before any locking or storage change.
				if(pages.isEmpty())
				  return false;
				Account account=Account.getCurrent();
			    if(account==null)
			      return false;
				synchronized(account.syncLock)
				{
					synchronized(NoteStorage.lock)
					{
						 for(LegacyPageEntry page:pages)
						 {
						     String result=LegacyNoteParser.importPageToPath(listener.context,page,map,dstdir,legacyPageSet);
						     
						     if(result!=null)
						     {
						        NoteEntry entry=map.get(page.id);
						        if(entry!=null)
						        	currentTitle=NoteStorage.stripFolder(entry.folder);
						        
						        // The account is marked modified only when a notebook entry was
						        // created and the notebook is not the trash store.
						        if(listener.notebook.create(null,currentTitle,0,null))
						        {
						        	if(listener.notebook!=NoteStorage.getTrashStore())
						        	{
									  	account.lastModified=System.currentTimeMillis();
										account.dirty=true;
						        	}
						        }
						     }
						     
						     if(firstResult==null && result!=null)
						      firstResult=result;
						 }
						 
						 if(firstResult!=null)
						 {
							 listener.notebook.refresh();
						     
							 listener.notebook.refresh();
						     
							 listener.notebook.refresh();
						 }
					}
				    // The flush runs once after all pages, outside the storage lock but still
				    // under the sync lock.
				    account.flush(false);
				}
				ok=true;
		    }
		    catch(Exception ee)
		    {ok=false;}
		    finally
		    {
		      try{is.close();}catch(Exception e){}
		    }
		}
		catch(Exception e)
		{
			ok=false;
		}
		return ok;
	}
	@Override
	public Object execute() {
		return importZip();
	}

	@Override
	public void onResult(Object s) {
		boolean ok=(Boolean)s;
		
		if(firstResult!=null)
        {
           // When the first imported page is found again, its actual folder is reported; otherwise
           // the prefix plus currentTitle, the last page's title, is used.
           NoteEntry entry = listener.notebook.findEntry(firstResult);
           if(entry!=null)
           {
            ShareImportResult.showImportResult(listener.context,ok,firstResult,entry.folder,true);
           return;
           }
        }
        ShareImportResult.showImportResult(listener.context,ok,firstResult,listener.notebook.getPrefix()+currentTitle,true);
	}
}
