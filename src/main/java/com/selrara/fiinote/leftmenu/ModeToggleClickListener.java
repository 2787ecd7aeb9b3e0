/*
 * Flips the mode setting from its icon and stores it. It then shows the app_settings_panel layout
 * again in whichever host matches: the editor's dataCache, the browser's scrollLayout or the
 * calendar's pageView.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ModeToggleClickListener implements View.OnClickListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  ModeToggleClickListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onClick(View v) {
      panel.modeToggle.setSelected(!panel.modeToggle.isSelected());
      AppSettings.setModeEnabled(panel.modeToggle.isSelected());
      if (activity instanceof FiiNote) {
          ((FiiNote) activity).dataCache.showPanel(R.layout.app_settings_panel, true, true, LeftMenuPanel3.firstHandler);
      } else if (activity instanceof BrowserActivity) {
          ((BrowserActivity) activity).scrollLayout.showPanel(R.layout.app_settings_panel, true, true, LeftMenuPanel3.firstHandler);
      } else if (activity instanceof CalendarActivity) {
          ((CalendarActivity) activity).pageView.showPanel(R.layout.app_settings_panel, true, true, LeftMenuPanel3.firstHandler);
      }
      // Runs for every host, so the controls are looked up and bound again. The new panel reads
      // its toggle state from AppSettings, which already holds the flipped value.
      new LeftMenuPanel5(activity);
  }
}
