/*
 * OK of SpinnerDialog. Only when the selection moved from the preselected index does it store the
 * selected template for the calendar or a folder and notify the listener with null.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteFileHeader;

final class SpinnerConfirmListener implements DialogInterface.OnClickListener {
    final SpinnerDialog owner;
    final Spinner spinner;
    /**
     * Position preselected when the dialog opened.
     */
    final int index;
    final String param;
    final Activity activity;
    final NoteFileHeader[] choices;
    final View.OnClickListener listener;
    
    SpinnerConfirmListener(SpinnerDialog spinnerDialog, Spinner spinner, int index, String param,
            Activity activity, NoteFileHeader[] choices, View.OnClickListener receiver) {
        owner = spinnerDialog;
        this.spinner = spinner;
        this.index = index;
        this.param = param;
        this.activity = activity;
        this.choices = choices;
        listener = receiver;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int selected = spinner.getSelectedItemPosition();
        if (selected != index) {
            // The calendar key goes to AppFormats. Any other param picks a store by its full path
            // and saves the template for stripFolder(param).
            if ("##calendar/".equals(param)) {
                AppFormats.setCalendarTemplate(activity, choices[selected].path);
            } else {
                NoteStorage.storeForPath(param).setFolderTemplate(activity, NoteStorage.stripFolder(param),
                        choices[selected].path);
            }
            if (listener != null) {
                listener.onClick(null);
            }
        }
    }
}
