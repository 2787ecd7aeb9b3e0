/*
 * Opens a cancelable single-choice dialog that lists the snooze_options string array under the
 * reminder label. Picking a row is handled by ChoiceItemClickListener, which receives this
 * listener and through it the editor and activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ChoiceDialogClickListener implements View.OnClickListener {
  final AlarmEditor reminder;
  final Activity activity;

  ChoiceDialogClickListener(AlarmEditor reminderEditor, Activity hostActivity) {
    reminder = reminderEditor;
    activity = hostActivity;
  }

  @Override
  public final void onClick(View v) {
    String[] options = activity.getResources().getStringArray(R.array.snooze_options);
    AlertDialog.Builder builder = FileUtils.createDialogBuilder(activity);
    builder = builder.setTitle(R.string.reminder_label);
    // A checked index of -1 shows the list with no row preselected.
    builder = builder.setSingleChoiceItems(options, -1, new ChoiceItemClickListener(this));
    builder = builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }
}
