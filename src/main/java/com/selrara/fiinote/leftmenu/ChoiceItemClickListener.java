/*
 * Runs on a pick in the sound-source list: the alarm is first updated and saved through
 * AlarmStore, then a picker starts for the row.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AlarmStore;

/**
 * Row 0 picks a ringtone (request 16), row 1 a sound file (request 18). The alarm is kept as the
 * activity's pending alarm, so AlarmEditor.onActivityResult reopens the editor with it.
 */
final class ChoiceItemClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialogClickListener parent;

    ChoiceItemClickListener(ChoiceDialogClickListener dialogClickListener) {
        parent = dialogClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The time is applied, then the alarm synced, and only then saved, so the stored copy
        // carries both.
        parent.reminder.applyPickedTime();
        parent.reminder.syncAlarm();
        AlarmStore.getInstance().save(parent.activity, parent.reminder.currentAlarm);
        if (which == 0) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The OR of both type flags lets the picker list alarm sounds and ringtones together,
            // without a silent entry.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(parent.reminder.ringtoneUri));
            // If no app handles the ringtone picker action, the exception is swallowed and nothing
            // opens; the alarm is still saved.
            try {
                parent.activity.startActivityForResult(intent, 16);
            } catch (Exception e) {
            }
        } else {
            EditorIntentHandler.startPickerWithType(parent.activity, 18, "*.mp3;*.ogg;*.wav;*.m4a;*.amr;*.mid", true, null, null);
        }
    }
}
