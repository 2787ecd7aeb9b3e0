/*
 * Cancel listener for NameInputDialog with an empty body, so cancelling the dialog triggers no
 * extra work.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelNoOpListener implements DialogInterface.OnCancelListener {
   final NameInputDialog owner;

   CancelNoOpListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onCancel(DialogInterface dialog) {
   }
}
