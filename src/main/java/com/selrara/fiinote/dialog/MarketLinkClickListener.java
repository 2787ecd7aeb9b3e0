/*
 * Closes the dialog and opens the store app, at the details page for the package named by url or,
 * when url is null, at a publisher search. Any failure to start the activity, such as no app
 * handling the URI, is caught and ignored.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkClickListener implements DialogInterface.OnClickListener
{

  final String url;
  final Context context;
  
  MarketLinkClickListener(String url, Context context)
  {
    this.url=url;
    this.context=context;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
        url==null?"market://search?q=pub:samplepublisher":"market://details?id="+url));
    try
    {
      context.startActivity(intent);
    }
    catch(Exception e){}
  }

}
