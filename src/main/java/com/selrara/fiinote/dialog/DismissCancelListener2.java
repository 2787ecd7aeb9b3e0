/*
 * Cancel listener that holds a QrCodeDialog reference it never reads; its single action is the
 * static reset below.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.util.QrCodeGenerator;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
   final QrCodeDialog owner;

   DismissCancelListener2(QrCodeDialog owner) {
      this.owner = owner;
   }

   /**
    * Cancelling the dialog also resets QrCodeGenerator.
    */
   public final void onCancel(DialogInterface dialog) {
      QrCodeGenerator.reset();
   }
}
