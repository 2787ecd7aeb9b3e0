/*
 * Saves the orientation row chosen in the spinner and applies it to the activity at once.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class OrientationSelectedListener implements AdapterView.OnItemSelectedListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  OrientationSelectedListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      FileUtils.hideKeyboard(parent);
      AppSettings.setOrientation(position);
      // The stored orientation minus one is the value passed to setRequestedOrientation. The call
      // is made only when it differs from the current request, so picking the same row again makes
      // no call. For example, a stored 0 requests -1, SCREEN_ORIENTATION_UNSPECIFIED.
      if (AppSettings.from((Context) null).getOrientation() - 1 != activity.getRequestedOrientation()) {
          activity.setRequestedOrientation(AppSettings.from((Context) null).getOrientation() - 1);
      }
  }
  @Override public void onNothingSelected(AdapterView<?> parent) { }
}
