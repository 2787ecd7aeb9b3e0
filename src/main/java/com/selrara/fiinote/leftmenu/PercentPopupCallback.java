/*
 * Receives the choice from the percentage popup. Any pick turns ringing on, stores the percent and
 * updates the editor's volume button. It then closes the volume dialog.
 */
package com.selrara.fiinote.leftmenu;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class PercentPopupCallback implements MenuItemListener {
  final PercentPopupClickListener parent;

  PercentPopupCallback(PercentPopupClickListener popupClickListener) {
    parent = popupClickListener;
  }

  @Override
  public final boolean onItemSelected(int which) {
    parent.parent.reminder.currentAlarm.ringing = true;
    // The row index maps to 20 + which * 20, so rows 0 to 4 give 20 to 100, matching the popup
    // labels.
    AppSettings.setFontPercent(20 + which * 20);
    parent.parent.reminder.volumeButton.setText(AppSettings.from(parent.parent.activity).fontPercent == 100 ?
      parent.parent.activity.getString(R.string.volume_normal) :
      AppSettings.from(parent.parent.activity).fontPercent + "%");
    parent.dialog.dismiss();
    return true;
  }

  @Override
  public final void onDismiss() {
    // Clears the title button's selected state when the popup closes.
    parent.button.setSelected(false);
  }
}
