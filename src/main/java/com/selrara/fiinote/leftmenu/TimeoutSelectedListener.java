/*
 * Stores the interval chosen in the interval spinner in five-minute steps of milliseconds, then,
 * in the FiiNote editor, refreshes sectionStats.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class TimeoutSelectedListener implements AdapterView.OnItemSelectedListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  TimeoutSelectedListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      FileUtils.hideKeyboard(adapterView);
      // Row n saves n times five minutes, so row 2 saves 600000 ms and row 0 saves 0.
      // LeftMenuPanel5 divides by 300000 to reselect the row, so the labels must stay in
      // five-minute steps.
      AppSettings.setIntervalMillis(position * 5 * 60 * 1000);
      if (activity instanceof FiiNote) { ((FiiNote) activity).sectionStats.refresh(); }
  }
  @Override public void onNothingSelected(AdapterView<?> adapterView) { }
}
