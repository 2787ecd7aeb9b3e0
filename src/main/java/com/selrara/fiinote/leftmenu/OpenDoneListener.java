/*
 * Rebuilds the type spinner of the ItemOpenListener's panel when the ConfirmDialog reports a
 * click.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OpenDoneListener implements View.OnClickListener {
  OpenDoneListener(ItemOpenListener i) { parent = i; } @Override
  public void onClick(View v) { parent.menu.populateSpinner(); }
  final ItemOpenListener parent;
}
