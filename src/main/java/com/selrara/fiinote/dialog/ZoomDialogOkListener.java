/*
 * OK handler for ZoomDialog. It reads the spinner's selected zoom step and, if
 * AppSettings.isZoomAllowed accepts it, shows the step as a short toast.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrara.fiinote.editor.VoiceRecorder;
import com.selrara.fiinote.storage.AppSettings;

final class ZoomDialogOkListener implements DialogInterface.OnClickListener
{

    final ZoomDialog owner;
    final Spinner spinner;
    final Context context; 
    ZoomDialogOkListener(ZoomDialog owner, Spinner spinner, Context context)
    {

        this.owner = owner;
        this.spinner = spinner;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {

        // The button index passed in is replaced by the spinner position.
        i = spinner.getSelectedItemPosition();
        // A position of -1, which Spinner reports when nothing is selected, skips everything. A
        // selected step of 150 would show "+50%".
        if(i >= 0 && AppSettings.isZoomAllowed(VoiceRecorder.volumeSteps[i]))
        {
            String x = (new StringBuilder()).append("+").append(VoiceRecorder.volumeSteps[i] - 100).append("%").toString();
            Toast.makeText(context, x, Toast.LENGTH_SHORT).show();
        }
    }
}
