/*
 * Toggles full-screen mode from the panel's icon or its label. Both branches flip the icon and
 * store the new state. They then apply it through FiiNote.setFullscreen in the editor, or set the
 * window flags directly in other activities.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class FullScreenClickListener implements View.OnClickListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  FullScreenClickListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onClick(View v) {
      // 1024 is the window's fullscreen flag
      if (!panel.fullScreenToggle.isSelected()) {
          panel.fullScreenToggle.setSelected(!panel.fullScreenToggle.isSelected());
          AppSettings.setFullScreen(panel.fullScreenToggle.isSelected());
          if (activity instanceof FiiNote) {
              ((FiiNote) activity).setFullscreen(true);
          } else { activity.getWindow().setFlags(1024, 1024); }
      } else {
          panel.fullScreenToggle.setSelected(!panel.fullScreenToggle.isSelected());
          AppSettings.setFullScreen(panel.fullScreenToggle.isSelected());
          if (activity instanceof FiiNote) {
              ((FiiNote) activity).setFullscreen(false);
          } else { activity.getWindow().setFlags(0, 1024); }
      }
  }
}
