/*
 * Click handler for the checkbox in OptionCheckDialog: any user may clear the box, but only
 * premium users may tick it. A tick attempt by a non-premium user opens a notice dialog instead,
 * and that notice's three button listeners read this object's checkBox and activity.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;

final class CheckBoxClickListener implements View.OnClickListener {
   final OptionCheckDialog owner;
   final CheckedTextView checkBox;
   final Activity activity;

   CheckBoxClickListener(OptionCheckDialog owner, CheckedTextView checkBox, Activity activity) {
      this.owner = owner;
      this.checkBox = checkBox;
      this.activity = activity;
   }

   public final void onClick(View view) {
      // Unchecking is always allowed; checking needs AdHelper.isPremium() to be true.
      if(this.checkBox.isChecked() || AdHelper.isPremium()) {
         CheckedTextView ct = this.checkBox;
         boolean newState = !this.checkBox.isChecked();
         ct.setChecked(newState);
      } else {
        // On the notice, positive opens the login dialog, neutral ticks the box anyway and
        // negative does nothing.
        FileUtils.newDialogBuilder((Context) this.activity).setTitle(R.string.notice_title)
               .setMessage(R.string.premium_feature_message)
               .setCancelable(true)
               .setPositiveButton(R.string.sync_entry, new ShowSettingsClickListener(this))
               .setNeutralButton(R.string.delete_label, new CheckCheckedListener(this))
               .setNegativeButton(17039360, new NoActionClickListener(this)).show();
      }
   }
}
