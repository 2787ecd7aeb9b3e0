/*
 * Wraps an InputDialog2 that asks for a new name for a file; RenameConfirmListener fills the field
 * and handles the confirmation. The two shorter constructors pass finishWhenCancel false and
 * fromMedia true, and the shortest also uses file_saved_to as the message.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.app.Activity;
import android.os.Parcelable;
import android.text.InputType;

import java.io.File;
import java.util.ArrayList;

public final class FileRenameDialog
{
  private final InputDialog2 dialog;
  
  public FileRenameDialog(Activity activity1, int text, File file, String name, String subject, ArrayList<Parcelable> list ,boolean finishWhenCancel, boolean fromMedia)
  {
    final Activity activity=activity1;
    // fromMedia picks the confirm label: save_label when true, the platform OK otherwise.
    dialog=new InputDialog2(
        activity,
        activity.getString(R.string.rename_label),
        0,
        InputType.TYPE_CLASS_TEXT,null,
        fromMedia?activity.getString(R.string.save_label):activity.getString(android.R.string.ok),
    new RenameConfirmListener(FileRenameDialog.this, activity, text, file, name, subject, list, finishWhenCancel));
    
    
  }
  
  public FileRenameDialog(Activity activity1, int text, File file, String name, String subject, ArrayList<Parcelable> list)
  {
    this(activity1,text,file,name,subject,list,false,true);
  }
  
  public FileRenameDialog(Activity activity1, File file, String name, String subject, ArrayList<Parcelable> list)
  {
    this(activity1,R.string.file_saved_to,file,name,subject,list,false,true);
  }
  
  public void show()
  {
    dialog.show();
  }
}
