/*
 * Positive-button handler of the premium notice that opens LoginDialog on the checkbox listener's
 * activity, passing 0, and leaves the checkbox unchanged.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ShowSettingsClickListener implements DialogInterface.OnClickListener {
   final CheckBoxClickListener owner;

   ShowSettingsClickListener(CheckBoxClickListener owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      LoginDialog.showDialog(this.owner.activity, 0);
   }
}
