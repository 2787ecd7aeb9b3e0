/*
 * Positive-button handler that delegates to NameInputDialog.confirm, which decides whether the
 * dialog closes.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class ConfirmClickListener2 implements View.OnClickListener {
   final NameInputDialog owner;

   ConfirmClickListener2(NameInputDialog owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      this.owner.confirm();
   }
}
