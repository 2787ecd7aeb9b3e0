package com.selrara.fiinote.leftmenu;

import android.view.View;

final class RefreshListener implements View.OnClickListener {
  RefreshListener(NoteTypePanel menu) { this.menu = menu; }
  /**
   * Goes through NoteTypePanel's static refresh, the same call ItemClickListener2 makes when no
   * note matches.
   */
  @Override public void onClick(View v) { NoteTypePanel.refreshPanel(menu); }
  final NoteTypePanel menu;
}
