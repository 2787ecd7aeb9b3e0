/*
 * Shows a notice that a file was saved, with a Rename title button, an OK button and a Share
 * button. The constructor asks the media scanner to index the file and builds the dialog; show2
 * displays it. Rename goes through RetryRenameListener to FileRenameDialog, whose confirmation
 * builds a new ShareFileDialog, while OK and Share both cancel the dialog and so reach
 * ShareDialogCancelListener.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

import java.io.File;
import java.util.ArrayList;

public final class ShareFileDialog
{
  final AlertDialog dialog;
  
  public ShareFileDialog(Activity activity1, int x, File f, String name, String subject, ArrayList<Parcelable> list,boolean finishWhenCancel)
  {
    final Activity activity=activity1;
    
    {
      // The scan broadcast goes out as soon as the object is constructed, whether or not the
      // dialog is ever shown.
      Intent scanIntent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
      activity.sendBroadcast(scanIntent);
    }
    
    View vv=ViewInflater.inflate4(activity, R.layout.dialog_title);
    ((TextView)vv.findViewById(R.id.title_text)).setText(R.string.notice_title);
    Button b=(Button)vv.findViewById(R.id.title_button);
    b.setText(R.string.rename_button);
    b.setOnClickListener(new RetryRenameListener(ShareFileDialog.this, activity, x, f, name, subject, list, finishWhenCancel));
    
    // The message is the string for x with %s replaced by the file's absolute path.
    dialog=new AlertDialog.Builder(activity)
    .setCustomTitle(vv)
    .setMessage(activity.getString(x).replace("%s",f.getAbsolutePath()))
    .setCancelable(true)
    .setPositiveButton(android.R.string.ok,new DialogCancelListenerG(ShareFileDialog.this))
    .setNegativeButton(activity.getString(R.string.share_label)+"...",new ShareSendClickListener(ShareFileDialog.this, activity, name, subject, list))
    .setOnCancelListener(new ShareDialogCancelListener(ShareFileDialog.this, finishWhenCancel, activity)).create();
  }
  

  public static void shareFiles(Activity activity, String mimeType, String subject, ArrayList<Parcelable> list)
  {
    // One URI is sent as a single EXTRA_STREAM with ACTION_SEND; two or more go as the whole list
    // with ACTION_SEND_MULTIPLE. An empty list makes list.get(0) throw before any intent is
    // started.
    Intent intent = new Intent(list.size()>1?Intent.ACTION_SEND_MULTIPLE:Intent.ACTION_SEND);
    intent.putExtra("FiiNote",true);
    // The read grant lets the receiving app open the shared content URIs.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    if(list.size()>1)
      intent.putExtra(Intent.EXTRA_STREAM,list);
    else
      intent.putExtra(Intent.EXTRA_STREAM,list.get(0));
    intent.setType(mimeType);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // Any exception from starting the chooser is caught and a long no_app_found toast is shown
    // instead.
    try
    {
      activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }
    catch(Exception e)
    {
      Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_LONG).show();
    }
  }

  
  public void show2()
  {
    dialog.show();
  }
}
