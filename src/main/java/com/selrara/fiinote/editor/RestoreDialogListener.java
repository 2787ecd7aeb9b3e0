/*
 * Handles the viewer's restore menu; only item 0 acts, and every selection returns true. When a
 * destination file is set, it swaps two files and restarts FiiNote with a restore URI. Otherwise
 * it initializes storage and opens the note chooser when the status is 0.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.h.c.legacyimport.NoteDialogs;

import java.io.File;

final class RestoreDialogListener implements MenuItemListener
{
    final FiiNoteViewer viewer;
    RestoreDialogListener(FiiNoteViewer fiiNoteViewer)
    {
        viewer = fiiNoteViewer;
    }
    
    @Override
    public final void onDismiss()
    {}

    @Override
    public final boolean onItemSelected(int i)
    {
        if (i==0)
        {
            if (viewer.destFile!=null)
            {
                Activity act=viewer;
                String tgt=viewer.sourceFile;
                String im=viewer.destFile;
                
                File note=new File(tgt),in=new File(im);
                if (note.exists()&&in.exists())
                {
                    File noteDir=note.getParentFile(),inDir=in.getParentFile();
    
                    String nn=in.getName();
                    // The incoming file moves into the note's folder under its last-modified time,
                    // for example "12345.note". Any existing file with that name is deleted first.
                    File old=new File(noteDir,in.lastModified()+".note");
                    old.delete();
                    
                    // A name without a dot is not renamed, because the restore URI is built from
                    // the text before the first dot.
                    int iDot=nn.indexOf('.');
                    if (iDot!=-1)
                    {
                        if (in.renameTo(old))
                        {
                            if (note.renameTo(new File(inDir,nn)))
                            {
                                // A clipboard candidate is saved as a pending import before the
                                // activity restarts.
                                String c=ImportDialog.getClipboardCandidate(act,true);
                                if (c!=null)
                                {
                                    AppSettings.setPendingImport(c);
                                }
                                
                                Intent intent=new Intent(act,FiiNote.class);
                                intent.putExtra("RUN_SELF",true);
                                intent.setData(Uri.parse("fiinote_restore://"+nn.substring(0, iDot)));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                act.startActivity(intent);
                                act.finish();
                            }
                            else
                            {
                                // If the note file cannot take the incoming name, the incoming
                                // file is moved back to its original place.
                                old.renameTo(new File(inDir,nn));
                            }
                        }
                    }
                    
                }
            }
            else
            {
                viewer.status=NoteStorage.initStorage(viewer, false);
                if (viewer.status==0)
                {
                    NoteDialogs.showNoteChooser(viewer,viewer.sourceFile);
                }
            }
        }
        return true;
    }
}
