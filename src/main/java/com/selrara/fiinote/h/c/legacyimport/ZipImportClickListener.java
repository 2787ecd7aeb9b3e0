/*
 * Dialog button handler that starts a zip import: it closes the confirming dialog, then shows a
 * progress dialog with a maximum of 100 running a ZipImportTask, which gets this listener for
 * context, path and notebook, and the dialog for unzip progress.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.NoteFolder;

final class ZipImportClickListener implements DialogInterface.OnClickListener
{
	final Context context;
	final String path;
	final NoteFolder notebook;
	
	ZipImportClickListener(Context context,String path,NoteFolder notebook)
	{
		this.context=context;
		this.path=path;
		this.notebook=notebook;
	}
    @Override
    public final void onClick(DialogInterface mdialog,int which)
    {
         mdialog.dismiss();
         
         TaskProgressDialog dialog=new TaskProgressDialog(context,R.string.importing,100,null);
 		 dialog.setTask(new ZipImportTask(this,dialog));
 		 dialog.show();
    }
}
