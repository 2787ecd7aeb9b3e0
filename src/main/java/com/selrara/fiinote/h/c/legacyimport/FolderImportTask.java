/*
 * Imports a legacy note folder, holding a pref page set and an idx.fn page index, into the
 * listener's notebook as a progress-dialog task. importFolder gives every page a new NoteEntry
 * keyed by page id before converting any page, then converts the pages under the account sync lock
 * and the storage lock. currentTitle and firstResult are left set afterwards for onResult to
 * report.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.exchange.legacyimport.model.LegacyPageEntry;
import com.selrara.fiinote.storage.exchange.legacyimport.model.LegacyPageSet;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

final class FolderImportTask implements Task
{
	final FolderImportClickListener listener;
	
    /**
     * currentTitle ends as the title of the last page handled; firstResult is the first non-null
     * page result, or null.
     */
    String currentTitle,firstResult;
	
	FolderImportTask(FolderImportClickListener listener)
	{
		this.listener=listener;
		currentTitle="##FreeNote/Unfiled";
		firstResult=null;
	}
	private Boolean importFolder()
	{
	try
	{
	try
	{
		   // marker file: a folder that already has it is not imported again
		   File markFile=new File(listener.folder,".fiinote_import");
		   // createNewFile reports an existing marker as false, and the task then returns false;
		   // an exception while creating it returns false too.
		   if(!markFile.createNewFile())
		    return false;
	}
	catch(Exception e)
	{
		return false;
	}
	
		   LegacyPageSet legacyPageSet= LegacyPageSet.open(new File(listener.folder,"pref"));
		   
		   InputStream is=new BufferedInputStream(new FileInputStream(new File(listener.folder,"idx.fn")),512);
		   try 
		   {
				LinkedList<LegacyPageEntry> pages=LegacyNoteParser.readPages(is);
				
				HashMap<Long,NoteEntry> map=new HashMap<Long,NoteEntry>();
				
				
				// This first pass writes nothing; it builds the full id-to-entry map that
				// importPageToPath needs for every page.
				for(LegacyPageEntry page:pages)
				{
					 String name=LegacyNoteParser.buildPageName(legacyPageSet,page.name,listener.context);
				     currentTitle="##FreeNote/"+FileUtils.sanitize(name);
				     NoteEntry entry=new NoteEntry(listener.notebook.getPrefix()+currentTitle,NoteEntry.randomKey(),null);
				     page.bindNote(entry);
				     map.put(page.id,entry);
				}
				// Checked only after the loop, so an empty index returns false with the marker
				// file already created.
				if(pages.isEmpty())
				  return false;
				Account account=Account.getCurrent();
			    if(account==null)
			      return false;
				// Lock order is the account sync lock outside NoteStorage.lock; keep that order
				// when changing this block.
				synchronized(account.syncLock)
				{
					synchronized(NoteStorage.lock)
					{
						 for(LegacyPageEntry page:pages)
						 {
						     String result=LegacyNoteParser.importPageToPath(listener.context,page,map,listener.folder,legacyPageSet);
						     
						     if(result!=null)
						     {
						        NoteEntry entry=map.get(page.id);
						        if(entry!=null)
						         currentTitle=NoteStorage.stripFolder(entry.folder);
						        
						        if(listener.notebook.create(null,currentTitle,0,null))
						        {
						        	// Entries created in the trash store leave the account's
						        	// modified time and dirty flag untouched.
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
				    account.flush(false);
				}
				return true;
		    }
		    catch(Exception ee)
		    {return false;}
		    finally
		    {
		      try{is.close();}catch(Exception e){}
		    }
	}
	catch(Exception e)
	{
		return false;
	}
	}
	@Override
	public Object execute() {
		return importFolder();
	}

	@Override
	public void onResult(Object s) {
		boolean ok=(Boolean)s;
		
		if(firstResult!=null)
        {
           // The first page's actual folder is reported when it can be found again; otherwise the
           // prefix plus currentTitle, the last page's title, is used.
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
