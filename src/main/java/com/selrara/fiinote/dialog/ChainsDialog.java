/*
 * Builds a dialog with one checkable row bound to the chains setting; CheckToggleListener handles
 * taps on the row, OK goes to CheckboxConfirmListener with the row and activity, and Cancel to
 * NoOpClickListener. The dialog is built once in the constructor and show only displays it.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ChainsDialog
{

  private final AlertDialog dialog;
  
  public ChainsDialog(Activity activity1)
  {
    View v=ViewInflater.inflate4(activity1, R.layout.pannel_chains);
    CheckedTextView ep=(CheckedTextView)v.findViewById(R.id.chains);
    
    final Activity activity=activity1;
    
    // The row starts from the saved setting, so each new dialog shows the current value.
    ep.setChecked(AppSettings.get(activity).chains);

    ep.setOnClickListener(new CheckToggleListener(ChainsDialog.this,ep));
    
    View vv=ViewInflater.inflate4(activity, R.layout.dialog_title);
    ((TextView)vv.findViewById(R.id.title_text)).setText(R.string.cache_empty);
    // The custom title's button is hidden; only the title text shows.
    vv.findViewById(R.id.title_button).setVisibility(View.GONE);
    
    dialog=new AlertDialog.Builder(activity)
    .setCustomTitle(vv)
    .setView(v)
    .setCancelable(true)
    .setPositiveButton(android.R.string.ok,new CheckboxConfirmListener(ChainsDialog.this,ep,activity))
    .setNegativeButton(android.R.string.cancel,new NoOpClickListener(ChainsDialog.this)).create();
    
  }
  
  
  public void show()
  {
    dialog.show();
  }
}
