/*
 * Shows StartupOptionsDialog for the host activity when the export icon or its label is clicked,
 * and hands the dialog the panel's exportButton view.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dialog.StartupOptionsDialog;

final class LaunchDialogClickListener implements View.OnClickListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  LaunchDialogClickListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onClick(View v) { (new StartupOptionsDialog(activity, panel.exportButton)).show(); }
}
