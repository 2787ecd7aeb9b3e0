/*
 * Toggles the refresh image and stores the new state through AppSettings.setRefreshEnabled. In
 * edit mode 2 it also refreshes the write controller and redraws the editor.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class RefreshToggleClickListener implements View.OnClickListener {
  final ReadingSettingsPanel leftMenu;
  final ImageView toggleView;
  final FiiNote note;

  RefreshToggleClickListener(ReadingSettingsPanel readingSettingsPanel, ImageView refreshToggle, FiiNote fiiNote) {
    leftMenu = readingSettingsPanel;
    toggleView = refreshToggle;
    note = fiiNote;
  }

  @Override
  public final void onClick(View v) {
    toggleView.setSelected(!toggleView.isSelected());
    AppSettings.setRefreshEnabled(toggleView.isSelected());
    // A null note also fails the instanceof test, so the click then only saves the setting.
    if (!(note instanceof FiiNote) || !(note.editMode == 2)) {
      return;
    }
    note.editor.writeController.refresh();
    note.editor.invalidate();
  }
}
