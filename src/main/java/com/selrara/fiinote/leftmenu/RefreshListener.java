package com.selrara.fiinote.leftmenu;

import android.view.View;

final class RefreshListener implements View.OnClickListener {
  RefreshListener(NoteTypePanel menu) { this.menu = menu; }
  /**
   * Rebuilds the type list, the same call ItemClickListener2 makes when no note matches.
   */
  @Override public void onClick(View v) { menu.populateSpinner(); }
  final NoteTypePanel menu;
}
