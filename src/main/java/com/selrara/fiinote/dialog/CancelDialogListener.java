/*
 * Button handler that cancels whichever dialog delivered the click; the FilterClickListener
 * reference it keeps is never read.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
   final FilterClickListener owner;

   CancelDialogListener(FilterClickListener owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
