/*
 * Button handler for QrCodeDialog that cancels the owner's dialog, which also runs any cancel
 * listener registered on it.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener5 implements DialogInterface.OnClickListener {
   final QrCodeDialog owner;

   CancelClickListener5(QrCodeDialog owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.owner.dialog.cancel();
   }
}
