/*
 * Rebuilds the type spinner of the panel, reached through the ChoiceListener chain, when the
 * ConfirmDialog reports a click.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class DismissListener implements View.OnClickListener {
  DismissListener(ChoiceListener listener) { parent = listener; }
  @Override public void onClick(View v) { parent.parent.menu.populateSpinner(); }
  final ChoiceListener parent;
}
