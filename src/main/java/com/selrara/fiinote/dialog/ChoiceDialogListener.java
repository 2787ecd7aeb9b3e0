/*
 * Opens a single-choice list of the MIME types the share-in activity offers when the type button
 * is pressed. Each selection goes to ChoiceTextListener, which is handed this listener and through
 * it the input text view.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.util.FileUtils;

final class ChoiceDialogListener implements View.OnClickListener
{

  final InputDialog owner;
  final ShareIn shareIn;
  final String[] choices;
  final TextView textView;
  
  ChoiceDialogListener(InputDialog owner, ShareIn shareIn, String[] choices, TextView textView)
  {
    this.owner=owner;
    this.shareIn=shareIn;
    this.choices=choices;
    this.textView=textView;
  }
  
  @Override
  public void onClick(View view)
  {
    final AlertDialog dialog=FileUtils.newDialogBuilder((Context)shareIn)
        .setSingleChoiceItems(choices,-1,new ChoiceTextListener(ChoiceDialogListener.this))
        .setCancelable(true)
        .create();
    // No item starts selected (-1), and a touch outside the list dismisses it.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

}
