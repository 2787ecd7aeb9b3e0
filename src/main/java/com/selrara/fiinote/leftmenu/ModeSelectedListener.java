/*
 * Stores the shortcut mode and flag chosen in the shortcut spinner, resyncs the spinner through
 * refreshShortcutSelection, and, in the FiiNote editor, invalidates the editor view.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class ModeSelectedListener implements AdapterView.OnItemSelectedListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  ModeSelectedListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      FileUtils.hideKeyboard(parent);
      // Rows 0 and 3 store mode 1, rows 1 and 4 store mode 2, and rows 2 and 5 store mode 3. The
      // flag is true only for rows 0 to 2, so row 4 stores mode 2 with flag false.
      if (position == 0 || position == 3) { AppSettings.setShortcutMode(1); }
      else if (position == 1 || position == 4) { AppSettings.setShortcutMode(2); }
      else { AppSettings.setShortcutMode(3); }
      AppSettings.setShortcutFlag(position < 3);
      // Writes back into the spinner the row that the stored values map to.
      panel.refreshShortcutSelection();
      if (activity instanceof FiiNote) {
          boolean enabled = AppSettings.from((Context) null).shortcutFlag;
          ((FiiNote) activity).editor.invalidate();
      }
  }
  @Override public void onNothingSelected(AdapterView<?> parent) { }
}
