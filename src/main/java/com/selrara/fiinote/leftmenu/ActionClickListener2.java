package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
  final AlarmEditor target;
  ActionClickListener2(AlarmEditor target) { this.target = target; }
  /**
   * Goes back from the detail view to the time picker.
   */
  @Override public void onClick(View v) { target.showPicker(); }
}
