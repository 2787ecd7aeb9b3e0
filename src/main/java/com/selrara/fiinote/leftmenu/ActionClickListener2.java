package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
  final AlarmEditor target;
  ActionClickListener2(AlarmEditor target) { this.target = target; }
  /**
   * Forwards to the static handler with the editor given at construction.
   */
  @Override public void onClick(View v) { AlarmEditor.onActionSelected(target); }
}
