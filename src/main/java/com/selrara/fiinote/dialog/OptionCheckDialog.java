/*
 * Dialog with one checkbox whose state is saved as the ad choice only when the positive button is
 * pressed; the checkbox's own listener decides whether ticking is allowed.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

public final class OptionCheckDialog {
   private final AlertDialog dialog;

   public OptionCheckDialog(Activity activity) {
      View view = ViewInflater.inflate4(activity, R.layout.option_check_dialog);
      CheckedTextView checkBox = (CheckedTextView)view.findViewById(R.id.wrap_content);
      // Clicks go through CheckBoxClickListener, which can block ticking for non-premium users.
      checkBox.setOnClickListener(new CheckBoxClickListener(this, checkBox, activity));
      // The negative button and cancelling both drop any change, since only the positive listener
      // saves.
      dialog = (new AlertDialog.Builder(activity))
         .setTitle(R.string.notice_title)
         .setView(view)
         .setCancelable(true)
         .setPositiveButton(R.string.signed_in, new SaveCheckboxClickListener(this, activity, checkBox))
         .setNegativeButton(17039360, new NoOpClickListener2(this))
         .create();
   }

   public final void show() {
      this.dialog.show();
   }
}
