/*
 * Builds a prompt for a name that back cannot dismiss, with a button that lists the share-in
 * activity's MIME types through ChoiceDialogListener. OK goes to NewFileClickListener and Cancel
 * to HideKeyboardClickListener, both given the text view and callback; show only displays the
 * dialog built in the constructor.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

/**
 * Prompt text box
 */
public final class InputDialog
{
  private final AlertDialog dialog;
  
  public InputDialog(final ShareIn shareIn, String initString, String text, final ConfirmCallback callback)
  {
    final View v=ViewInflater.inflate4(shareIn,R.layout.name_confirm_dialog);
    
    Button ch=(Button)v.findViewById(R.id.ftype);
    ch.setText(R.string.more_link);
    final TextView textView=(TextView)v.findViewById(R.id.edit);
    // Plain text with the visible-password variation, so typed characters show unmasked.
    textView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    
    final String[] choices=shareIn.fileImporter.getAllMimeTypes();
    
    ch.setOnClickListener(new ChoiceDialogListener(InputDialog.this, shareIn, choices, textView));
        
    
    // With null text the box keeps whatever the layout gives it.
    if(text!=null)
      textView.setText(text);
    
    // The title is rename_format with %s replaced by initString, and setCancelable(false) leaves
    // the two buttons as the only way out.
    dialog=new AlertDialog.Builder(shareIn)
      .setTitle(shareIn.getString(R.string.rename_format).replace("%s", initString))
      .setView(v)
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok,new NewFileClickListener(InputDialog.this, textView, shareIn, initString, callback))
      .setNegativeButton(android.R.string.cancel,new HideKeyboardClickListener(InputDialog.this, textView, callback))
      .create();
    // The soft keyboard is forced visible when the window opens, so typing can start at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }
  
  public void show()
  {
    dialog.show();
  }  
  
}
