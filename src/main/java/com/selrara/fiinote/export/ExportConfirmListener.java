/*
 * Handles the confirm button of the export dialog. It stores whether the password option was
 * chosen, opens a path picker whose type depends on merge mode and which starts at the last used
 * directory, and then closes the dialog.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class ExportConfirmListener implements DialogInterface.OnClickListener {
	final RadioGroup radioGroup;
	final Activity activity;
	final boolean isMerge;
	ExportConfirmListener(RadioGroup radioGroup, Activity activity, boolean isMerge) {
		this.radioGroup = radioGroup;
		this.activity = activity;
		this.isMerge = isMerge;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Only the export_password button turns password export on; any other checked id,
		// including none (-1), stores false.
		AppSettings.setExportWithPassword(radioGroup.getCheckedRadioButtonId() == R.id.export_password);
		EditorIntentHandler.startPickerWithType(activity, isMerge ? 47 : 23, null, false,NoteStorage.storagePaths(),AppSettings.get(activity).lastDirectory);
		dialog.dismiss();
	}	
};
