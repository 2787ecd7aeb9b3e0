/*
 * Dialog button handler that starts a folder import: it closes the confirming dialog, then shows a
 * progress dialog with a maximum of 100 running a FolderImportTask, which reads context, folder
 * and notebook back through this listener.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.NoteFolder;

import java.io.File;

final class FolderImportClickListener implements DialogInterface.OnClickListener
{
	/**
	 * These fields serve as the inputs of FolderImportTask, which reads them directly.
	 */
	final Context context;
	final File folder;
	final NoteFolder notebook;
	
	FolderImportClickListener(Context context,File folder,NoteFolder notebook)
	{
		this.context=context;
		this.folder=folder;
		this.notebook=notebook;
	}
    @Override
    public final void onClick(DialogInterface mdialog,int which)
    {
         mdialog.dismiss();
         
         TaskProgressDialog dialog=new TaskProgressDialog(context,R.string.importing,100,null);
 		 dialog.setTask(new FolderImportTask(this));
 		 dialog.show();
    }
}
