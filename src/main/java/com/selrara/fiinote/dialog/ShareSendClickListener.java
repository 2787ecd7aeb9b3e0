/*
 * Handles the share dialog's Share button: it starts sharing the URI list through
 * ShareFileDialog.shareFiles, passing its name field as the MIME type along with the subject. It
 * then cancels the dialog, which runs the dialog's cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

final class ShareSendClickListener implements DialogInterface.OnClickListener
{

  final ShareFileDialog owner;
  final Activity activity;
  final String name;
  final String subject;
  final ArrayList list;
  
  ShareSendClickListener(ShareFileDialog owner, Activity activity, String name, String subject, ArrayList list)
  {
    this.owner=owner;
    this.activity=activity;
    this.name=name;
    this.subject=subject;
    this.list=list;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    ShareFileDialog.shareFiles(activity,name,subject,list);
    dialog.cancel();
  }

}
