/*
 * Opens the volume dialog for the alarm being edited. Its custom title holds a text and a button
 * showing the current percentage, above a single-choice list of volume_modes. Row taps go to
 * PercentChoiceListener. The title button opens a percentage popup through
 * PercentPopupClickListener, which gets the created dialog so it can dismiss it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class PercentDialogClickListener implements View.OnClickListener {
  final AlarmEditor reminder;
  final Activity activity;

  PercentDialogClickListener(AlarmEditor reminderEditor, Activity hostActivity) {
    reminder = reminderEditor;
    activity = hostActivity;
  }

  @Override
  public final void onClick(View v) {
    String[] options = activity.getResources().getStringArray(R.array.volume_modes);
    View titleView = ViewInflater.inflate(activity, R.layout.dialog_title);
    TextView titleText = (TextView) titleView.findViewById(R.id.title_text);
    titleText.setText(R.string.volume_title);
    Button dialogVolumeButton = (Button) titleView.findViewById(R.id.title_button);
    // The title button shows fontPercent with a % sign when ringing is on, and the volume_default
    // string otherwise.
    dialogVolumeButton.setText(reminder.currentAlarm.ringing ? AppSettings.from(activity).fontPercent + "%" : activity.getString(R.string.volume_default));
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder = builder.setCustomTitle(titleView);
    // Row 1 means percent mode and row 0 the other choice, matching ringing.
    builder = builder.setSingleChoiceItems(options, reminder.currentAlarm.ringing ? 1 : 0, new PercentChoiceListener(this));
    builder = builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    // The listener is attached after create() because it needs the dialog instance it later
    // dismisses.
    dialogVolumeButton.setOnClickListener(new PercentPopupClickListener(this, dialog, dialogVolumeButton));
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }
}
