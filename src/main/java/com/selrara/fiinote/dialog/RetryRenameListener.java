/*
 * Handles the share dialog's Rename title button: it dismisses that dialog and opens a
 * FileRenameDialog for the same file, message, name, subject, list and finishWhenCancel, with
 * fromMedia false so the confirm button shows the platform OK label. Rename and share dialogs can
 * thus alternate until a name is accepted.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

final class RetryRenameListener implements View.OnClickListener
{

  final Activity activity;
  final int x;
  final File f;
  final String name;
  final String subject;
  final ArrayList list;
  final boolean finishWhenCancel;
  final ShareFileDialog owner;
  
  RetryRenameListener(ShareFileDialog owner, Activity activity, int x, File f, String name, String subject, ArrayList list, boolean finishWhenCancel)
  {
    this.owner=owner;
    this.activity=activity;
    this.x=x;
    this.f=f;
    this.name=name;
    this.subject=subject;
    this.list=list;
    this.finishWhenCancel=finishWhenCancel;
  }
  
  @Override
  public void onClick(View view)
  {
    owner.dialog.dismiss();
    new FileRenameDialog(activity,x,f,name,subject,list,finishWhenCancel,false).show();
  }

}
