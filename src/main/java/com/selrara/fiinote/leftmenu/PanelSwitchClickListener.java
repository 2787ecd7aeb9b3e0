/*
 * Switches the panel from the font preview to the settings view. It hides fontPreview and shows
 * the line-spacing row and the SettingsBody view, which is looked up in the note activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class PanelSwitchClickListener implements View.OnClickListener {
  final ReadingSettingsPanel leftMenu;
  final FiiNote note;

  PanelSwitchClickListener(ReadingSettingsPanel readingSettingsPanel, FiiNote fiiNote) {
    leftMenu = readingSettingsPanel;
    note = fiiNote;
  }

  @Override
  public final void onClick(View v) {
    leftMenu.fontPreview.setVisibility(View.GONE);
    note.findViewById(R.id.SettingsBody).setVisibility(View.VISIBLE);
    leftMenu.lineSpacingRow.setVisibility(View.VISIBLE);
  }
}
