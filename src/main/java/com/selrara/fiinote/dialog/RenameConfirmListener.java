/*
 * Callbacks for the rename dialog: onViewCreated fills the field with the current name, and
 * onConfirm renames and then opens a ShareFileDialog on every path, with the new file when the
 * rename applies and the old one otherwise. The activity, message resource, name, subject, URI
 * list and finishWhenCancel are passed unchanged to that dialog, and the list is rewritten in
 * place when the path changes.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.app.Activity;
import android.net.Uri;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

final class RenameConfirmListener implements InputCallbacks
{
  final Activity activity;
  final int text;
  final File file;
  final ArrayList list;
  final String subject;
  final String name;
  final FileRenameDialog owner;
  final boolean finishWhenCancel;
  
  RenameConfirmListener(FileRenameDialog owner, Activity activity, int text, File file, String name, String subject, ArrayList list ,boolean finishWhenCancel)
  {
    this.owner=owner;
    this.activity=activity;
    this.text=text;
    this.file=file;
    this.name=name;
    this.subject=subject;
    this.list=list;
    this.finishWhenCancel=finishWhenCancel;
  }

  @Override
  public void onViewCreated(View view, View button)
  {
    EditText text=(EditText)view.findViewById(R.id.input_field);
    String n=file.getName();
    text.setText(n);
    if(file.isFile())
    {
      // For a file, only the part before the last dot is selected so typing keeps the extension;
      // e.g. report.txt selects report. A name with no dot or a leading one, as in .hidden, is
      // selected whole.
      int dot=n.lastIndexOf('.');
      if(dot>0)
        Selection.setSelection(text.getText(),0,dot);
      else
        text.selectAll();
    }
    else
      text.selectAll();
  }

  @Override
  public void onNeutral(View view)
  {
  }

  @Override
  public void onConfirm(View view)
  {
    // Input is trimmed, and blank input counts as no name, which reopens the share dialog on the
    // unchanged file.
    String newName=((EditText)view.findViewById(R.id.input_field)).getText().toString().trim();
    if(newName.length()==0)
      newName=null;
    if(newName!=null)
    {
      
      if(file.isFile())
      {
        // For a file, the old name's extension in lower case is appended when the new name,
        // compared in lower case, does not already end with it.
        String ext=FileUtils.extensionOf(file.getName()).toLowerCase();
        if(!newName.toLowerCase().endsWith(ext))
          newName=newName+ext;
      }
      File folder=file.getParentFile();
      
      File file2=new File(folder,newName);
      
      // A new name giving the same absolute path skips the disk step but still rewrites the list
      // and shows the dialog.
      if(!file.getAbsolutePath().equals(file2.getAbsolutePath()))
      {
        // An existing target is not overwritten: the share dialog reopens on the old file with the
        // toast_renamed message.
        if(file2.exists())
        {
          new ShareFileDialog(activity,text,file,name,subject,list,finishWhenCancel).show2();
          Toast.makeText(activity,activity.getString(R.string.toast_renamed),Toast.LENGTH_SHORT).show();
          return;
        }
        else if(!FileUtils.rename(file,file2))
        {
          new ShareFileDialog(activity,text,file,name,subject,list,finishWhenCancel).show2();
          Toast.makeText(activity,activity.getString(R.string.storage_unavailable),Toast.LENGTH_SHORT).show();
          return;
        }
      }
      // Shares the file under its new name: the list's entries of the file, or of the files in a
      // renamed folder, now point at the new path.
      String from=FileUtils.getUriForFile(activity,file).toString(),to=FileUtils.getUriForFile(activity,file2).toString();
      // An entry matches when it equals the old URI or starts with it plus a slash; only that
      // prefix is swapped, e.g. from/a/b becomes to/a/b.
      for(int i=0;i<list.size();i++)
        if(list.get(i).toString().equals(from)||list.get(i).toString().startsWith(from+"/"))
          list.set(i,Uri.parse(to+list.get(i).toString().substring(from.length())));
      new ShareFileDialog(activity,text,file2,name,subject,list,finishWhenCancel).show2();
    }
    else
      new ShareFileDialog(activity,text,file,name,subject,list,finishWhenCancel).show2();
  }

  @Override
  public void onCancel(View view)
  {
  }

}
