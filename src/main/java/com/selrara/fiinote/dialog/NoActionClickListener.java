/*
 * Negative-button handler of the premium notice with an empty body, so the checkbox keeps its
 * state.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoActionClickListener implements DialogInterface.OnClickListener {
   final CheckBoxClickListener owner;

   NoActionClickListener(CheckBoxClickListener owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
