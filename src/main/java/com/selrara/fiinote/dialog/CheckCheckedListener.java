/*
 * Neutral-button handler of the premium notice that forces the owner's checkbox to checked,
 * bypassing the premium test.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CheckCheckedListener implements DialogInterface.OnClickListener {
   final CheckBoxClickListener owner;

   CheckCheckedListener(CheckBoxClickListener owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.owner.checkBox.setChecked(true);
   }
}
