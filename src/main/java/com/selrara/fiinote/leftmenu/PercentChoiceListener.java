/*
 * Handles a row tap in the volume mode dialog: row 1 sets the alarm's ringing flag and any other
 * row clears it. The editor's volume button text is then updated and the dialog closes.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class PercentChoiceListener implements DialogInterface.OnClickListener {
  final PercentDialogClickListener parent;

  PercentChoiceListener(PercentDialogClickListener dialogClickListener) {
    parent = dialogClickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    parent.reminder.currentAlarm.ringing = (which == 1);
    // With ringing on, a fontPercent of 100 shows the volume_normal string instead of a
    // percentage.
    parent.reminder.volumeButton.setText(which == 1 ?
      (AppSettings.from(parent.activity).fontPercent == 100 ?
        parent.activity.getString(R.string.volume_normal) :
        AppSettings.from(parent.activity).fontPercent + "%") :
      parent.activity.getString(R.string.volume_default));
    dialog.dismiss();
  }
}
