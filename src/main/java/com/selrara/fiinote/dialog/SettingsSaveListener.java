/*
 * Saves the view options chosen in ViewOptionsDialog through AppFormats. It then refreshes
 * whichever of FiiNote, BrowserActivity or CalendarActivity hosts the dialog, so the new settings
 * show at once.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppFormats;

final class SettingsSaveListener implements android.content.DialogInterface.OnClickListener
{

    final ViewOptionsDialog owner;
    final Context context;
	final CheckedTextView checkBox;
	final Spinner spinner;

    SettingsSaveListener(ViewOptionsDialog owner, Context context, CheckedTextView warnCheckBox, Spinner autoHideSpinner)
    {
        this.owner = owner;
        this.context = context;
        checkBox = warnCheckBox;
        spinner = autoHideSpinner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        // Stores the inverse of the check box, so a checked box saves false.
        AppFormats.saveFlag(context, !checkBox.isChecked());
        // The size and style indexes come from fields on the dialog, not from the views passed in.
        AppFormats.saveSizeIndex(context, owner.sizeIndex);
        AppFormats.saveSpinnerIndex(context, spinner.getSelectedItemPosition());
        AppFormats.saveStyleIndex(context, owner.styleIndex);
        // Any other context type gets no refresh.
        if(context instanceof FiiNote)
        	((FiiNote)context).refresh();
        else if(context instanceof BrowserActivity)
        	((BrowserActivity)context).refresh(true, true);
        else if(context instanceof CalendarActivity)
        	((CalendarActivity)context).controller.refresh();
    }
}
