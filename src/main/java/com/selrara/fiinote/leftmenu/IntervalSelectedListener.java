/*
 * Stores the timeout chosen in the timeout spinner that LeftMenuPanel5 builds, using the row index
 * straight into TIMEOUT_MILLIS; for example, row 2 saves 120000 ms.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class IntervalSelectedListener implements AdapterView.OnItemSelectedListener {
  final LeftMenuPanel5 panel;
  IntervalSelectedListener(LeftMenuPanel5 panel) { this.panel = panel; }
  @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      FileUtils.hideKeyboard(parent);
      // The index is only valid while the spinner has the five labels in the same order as
      // TIMEOUT_MILLIS.
      AppSettings.setTimeoutMillis(LeftMenuPanel5.TIMEOUT_MILLIS[position]);
  }
  @Override public void onNothingSelected(AdapterView<?> parent) { }
}
