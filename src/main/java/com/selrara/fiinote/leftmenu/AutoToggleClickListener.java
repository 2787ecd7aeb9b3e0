/*
 * Toggles the auto setting from the panel's auto icon or its label. It flips the icon's selected
 * state, stores the new state through AppSettings.setAutoEnabled, and, only when the host is the
 * FiiNote editor, passes the activity to FileUtils.restartApp.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class AutoToggleClickListener implements View.OnClickListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  AutoToggleClickListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onClick(View v) {
      // The icon's new selected state is the value stored on the next line, so the icon and the
      // setting always match after a click.
      panel.autoToggle.setSelected(!panel.autoToggle.isSelected());
      AppSettings.setAutoEnabled(panel.autoToggle.isSelected());
      if (activity instanceof FiiNote) {
          FileUtils.restartApp(activity, false);
      }
  }
}
