/*
 * Handles the lock icon and its label. It calls togglePanel(true) on the current host's panel
 * container, then starts LockScreenController for the "##notes/" and "##all" pair, the same pair
 * LeftMenuPanel5 checks to mark the icon as selected.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.LockScreenController;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.LockStore;

final class SyncClickListener implements View.OnClickListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  SyncClickListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onClick(View v) {
      if (activity instanceof FiiNote) {
          ((FiiNote) activity).dataCache.togglePanel(true);
      } else if (activity instanceof BrowserActivity) {
          ((BrowserActivity) activity).scrollLayout.togglePanel(true);
      } else if (activity instanceof CalendarActivity) {
          ((CalendarActivity) activity).pageView.togglePanel(true);
      }
      LockScreenController panelRef = LockStore.getPanel(activity);
      // When getPanel returns null, only the panel toggle happens.
      if (panelRef != null) {
          panelRef.start("##notes/", "##all");
      }
  }
}
