/*
 * Show listener that calls NameInputDialog.bindButtons once the dialog is on screen, when its
 * buttons can be fetched.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class BindButtonsOnShowListener implements DialogInterface.OnShowListener {
   final NameInputDialog owner;

   BindButtonsOnShowListener(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onShow(DialogInterface dialog) {
      this.owner.bindButtons();
   }
}
