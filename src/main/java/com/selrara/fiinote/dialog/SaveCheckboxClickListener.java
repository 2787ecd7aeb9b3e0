/*
 * Positive-button handler of OptionCheckDialog that passes the checkbox state, read at click time,
 * to AdHelper.saveAdChoice along with the hosting activity.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckedTextView;

import com.selrara.fiinote.transfer.AdHelper;

final class SaveCheckboxClickListener implements DialogInterface.OnClickListener {
   final OptionCheckDialog owner;
   final Activity activity;
   final CheckedTextView checkBox;

   SaveCheckboxClickListener(OptionCheckDialog owner, Activity activity, CheckedTextView checkBox) {
      this.owner = owner;
      this.activity = activity;
      this.checkBox = checkBox;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Reading isChecked here captures every toggle made while the dialog was open, including one
      // forced by the premium notice.
      AdHelper.saveAdChoice(this.activity, this.checkBox.isChecked());
   }
}
