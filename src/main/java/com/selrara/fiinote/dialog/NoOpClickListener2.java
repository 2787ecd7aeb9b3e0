/*
 * Negative-button handler of OptionCheckDialog that does nothing, so the checkbox state is not
 * saved.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
   final OptionCheckDialog owner;

   NoOpClickListener2(OptionCheckDialog owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
